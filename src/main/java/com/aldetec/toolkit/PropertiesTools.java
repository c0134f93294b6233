package com.aldetec.toolkit;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties file helpers.
 */
public class PropertiesTools {

    public static Properties getPropObj(String filePath) throws IOException {
        Properties props = new Properties();
        InputStream in = new FileInputStream(filePath);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return props;
    }
}
