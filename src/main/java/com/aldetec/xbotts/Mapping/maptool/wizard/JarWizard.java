/*
 * Two-step wizard that packages a mapping into a jar: first the user gathers resource folders,
 * then picks the output file. On construction it reads the first SourceFormatDescriptor and
 * ContainerFormatDescriptor elements of the map and pre-adds their basePath folders as resources.
 * finish starts a JarWorker, which reads the descriptors, map document, map location, resources
 * and output file back through this wizard's getters. The worker reports its progress to a
 * ProgressMonitor.
 */
package com.aldetec.xbotts.Mapping.maptool.wizard;

import com.aldetec.xbotts.Mapping.translation.Translator;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.ProgressMonitor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * JarWizard creates the fasade that glues all the jar creation processing
 * wizard components together.
 */
public class JarWizard extends Wizard {
    private JFrame parent;
    private ProgressMonitor progressMonitor;
    public JarWizard(JFrame parent, Document map, String mapURI) {
        super(parent);
        this.parent = parent;

        
        // item(0) returns null when the tag is absent, and addResources then skips that
        // descriptor.
        srcDesc = (Element)map.getElementsByTagName("SourceFormatDescriptor").item(0);
        tgtDesc = (Element)map.getElementsByTagName("ContainerFormatDescriptor").item(0);
        
        // arc and sfc are field initializers, so they already exist here even though they are
        // declared below.
        addResources(srcDesc);
        addResources(tgtDesc);
        
        arc.setCurrentDirectory(new File(Translator.SCHEMA_REPOSITORY));
        sfc.setCurrentDirectory(new File(Translator.MAP_REPOSITORY));
        
        addWizardComponent(arc);
        addWizardComponent(sfc);
        
        this.map = map;
        this.mapURI = mapURI;
    }
    
    AddResourcesComponent arc = new AddResourcesComponent("Add Resources","Select resource directories",this);
    SelectFileComponent sfc = new SelectFileComponent("Save archive", "Save archive for deployment",this);
    
    private Element srcDesc;
    private Element tgtDesc;
    private Document map;
    private String mapURI;
    
    /**
     * Adds a descriptor's basePath folder to the resource step unless the descriptor is null, the
     * folder does not exist, or its absolute path equals SCHEMA_REPOSITORY. A missing basePath
     * attribute reads as an empty string, whose File does not exist, so it is skipped too.
     */
    private void addResources(Element desc) {
        if (desc == null) return;
        File base = new File(desc.getAttribute("basePath"));
        if (!base.exists()) return;
        if (!base.getAbsolutePath().equals(Translator.SCHEMA_REPOSITORY)) {
            arc.addResource(base);
        }
    }
    
    /**
     * @return source translation schema descriptor
     */
    protected Element getSourceDescriptor() {
        return srcDesc;
    }
    
    /**
     * @return target translation schema descriptor
     */
    protected Element getTargetDescriptor() {
        return tgtDesc;
    }
    
    /**
     * @return relative or absolute URI that indicates where original map
     * is located for copying into archive
     */
    protected String getMapLocation() {
        return mapURI;
    }
    
    /**
     * @return DOM document for mapping, used to update translation schema descriptors
     * for archived mapping.
     */
    protected Document getMapDocument() {
        return map;
    }
    
    /**
     * does work filing out archive
     */
    public void finish() {
        // Nothing is built unless overwrite accepts the chosen output file.
        if (!overwrite(getJarFile())) return;
        
        File jarFile = getJarFile();
        jarFile.getAbsolutePath();

        progressMonitor = new ProgressMonitor(parent,
                                              "Building archive: "+jarFile.getName(),
                                              "Copying files", 0, 100);
        progressMonitor.setProgress(0);
        // Zero delays for deciding and popping up make the monitor appear at once.
        progressMonitor.setMillisToDecideToPopup(0);
        progressMonitor.setMillisToPopup(0);
        progressMonitor.setProgress(10);
        // The worker drives the monitor through this listener: its update calls run from 50
        // upward, then 60, 70, 80, 90 and 100. start, if called, resets the range and sets
        // progress to 0.
        JarWorker worker = new JarWorker(this, new ProgressListener() {
            public void update(int progress, String note) {
                if(progressMonitor == null) return;
                progressMonitor.setProgress(progress);
                progressMonitor.setNote(note);
            }
        	
            public void start(int min, int max, String note) {
                if(progressMonitor == null) return;
                progressMonitor.setMinimum(min);
                progressMonitor.setMaximum(max);
                progressMonitor.setProgress(0);
            }
        });
        worker.start();
    }
    
    /**
     * @return output jar file 
     */
    public File getJarFile() {
        return sfc.getSelectedFile();
    }
    
    /**
     * @return collection of user-selected resources used for building archive
     */
    public List getResources() {
        return arc.getSelectedResources();
    }
    
    /**
     * @return always true
     */
    public boolean canFinish() {
        return true;
    }
    
}
