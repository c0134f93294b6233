/*
 * Converts between fixed-length-field text and DOM documents. marshall parses through a Xerces
 * DOMParser driven by an FLFParserConfig that receives the inherited properties. unmarshall writes
 * each element child of the document element as one line, made of its element children, each
 * padded to a width from the "columnSizes" list. marshall replaces the parserConfig field each
 * time it runs, and getPropertyDefaults asks whichever instance is current.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class FLFDataSource extends AbstractDataSource
{
    /**
     * Initialised here so getPropertyDefaults works before any marshall call.
     */
    FLFParserConfig parserConfig = new FLFParserConfig();
    
    public Document marshall(InputStream data) throws DataSourceException
    {
        try
        {
            parserConfig = new FLFParserConfig();
            parserConfig.setProperties(properties);
            DOMParser p = new DOMParser(parserConfig);
            p.parse(new InputSource(data));
            return p.getDocument();
        } catch(Exception ex)
        {
            throw new DataSourceException(ex);
        }
    }
    
    public void unmarshall(Document doc, OutputStream out) throws DataSourceException
    {
        try
        {
            // Must be a List with an entry for each column position; if it is absent, or a row has
            // more columns than entries, the resulting runtime exception is wrapped in
            // DataSourceException.
            List fieldLengths = (List)properties.get("columnSizes");

            Element docElement = doc.getDocumentElement();
            NodeList rows = docElement.getChildNodes();

            for (int i = 0; i < rows.getLength(); i++)
            {
                if (rows.item(i) instanceof Element)
                {
                    Element row = (Element)rows.item(i);
                    NodeList columns = row.getChildNodes();
                    int col = 0;

                    for (int j = 0; j < columns.getLength(); j++)
                    {
                        if (columns.item(j) instanceof Element)
                        {
                            Element column = (Element)columns.item(j);
                            StringBuffer data = new StringBuffer();
                            NodeList textNodes = column.getChildNodes();

                            // Every Text child, CDATA included since it is a Text subtype, is
                            // joined before trimming.
                            for (int k = 0; k < textNodes.getLength(); k++)
                            {
                                if (textNodes.item(k) instanceof Text)
                                {
                                    Text t = (Text)textNodes.item(k);
                                    data.append(t.getNodeValue());
                                }
                            }
                            int length;
                            try
                            {
                                // The width comes from columnSizes at the column's position
                                // among the row's elements, as an Integer or a numeric String.
                                length = Integer.parseInt(fieldLengths.get(col).toString());
                            } catch(NumberFormatException nfe)
                            {
                                DataSourceException dse = new DataSourceException("Invalid value for field length: " + fieldLengths.get(col));
                                dse.initCause(nfe);
                                throw dse;
                            }
                            
                            // write out the field, padded to the column length
                            out.write(addPadding(data.toString().trim(), length).getBytes());
                            col++;
                        }
                     }
                     //end of row, newline
                     out.write("\n".getBytes());
                 }
            }
            out.flush();
        } catch(DataSourceException dse)
        {
            // Rethrown as is so the generic catch below does not wrap it a second time.
            throw dse;
        }catch(Exception ex)
        { 
            throw new DataSourceException(ex);
        }
    }
    
    /**
     * Appends size minus length spaces; a zero or negative difference adds nothing.
     */
    private String addPadding(String data, int size)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(data);
        int paddAmt = size - data.length();
        for (int i = 0; i < paddAmt; i++)
        {
            sb.append(" ");
        }
        return sb.toString();
    }
    
    public List getPropertyDefaults()
    {
        return parserConfig.getPropertyDefaults();
    }
    
    /**
     * Returns a new validator on each call.
     */
    public ConfigurationValidator getConfigurationValidator()
    {
        return new FLFValidator();
    }
}
