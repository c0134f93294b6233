package com.aldetec.bie.bpm.bpml.lang;

import java.util.ArrayList;
import java.util.List;

/**
 * A deployable package. Its target namespace is also the name of its folder under packages/.
 */
public class Package {
    private String targetNamespace;
    private List processes = new ArrayList();

    public String getTargetNamespace() {
        return targetNamespace;
    }

    public void setTargetNamespace(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

    public List getProcesses() {
        return processes;
    }
}
