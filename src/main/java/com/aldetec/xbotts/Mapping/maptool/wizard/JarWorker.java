package com.aldetec.xbotts.Mapping.maptool.wizard;

import com.aldetec.toolkit.FileTools;
import com.aldetec.xbotts.Mapping.jar.BuilderFactory;
import com.aldetec.xbotts.Mapping.translation.Translator;
import com.aldetec.xbotts.Utility.SwingWorker;
import com.aldetec.xbotts.Utility.XMLTools;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

/**
 * Worker process coordinates building the jar file.  Must be explicity called
 * by wizard step manipulating start().
 * Update progress following event model.
 */
class JarWorker extends SwingWorker {

	JarWizard wizard;
	ProgressListener listener;
	
	public JarWorker(JarWizard wizard, ProgressListener listener) {
		this.listener = listener;
		this.wizard = wizard;
	}
    
    public Object construct() {
        String jarFilePath = wizard.getJarFile().getAbsolutePath();
        File jarFile;
        if (!jarFilePath.endsWith(".jar"))
            jarFile = new File(jarFilePath+".jar");
        else
            jarFile = new File(jarFilePath);
        String jarName = jarFile.getName();
        
        // Staging folder is the jar name up to its first ".jar", plus "_" and the current time.
        // For example, "maps.jar" at time 1000 gives WORK_DIR/maps_1000.
        File workDir = new File(Translator.WORK_DIR+File.separator+jarName.substring(0,jarName.indexOf(".jar"))+"_"+System.currentTimeMillis());

        if (!workDir.exists()) workDir.mkdir();
		// deleteOnExit removes the folder at exit only if it is empty by then.
		workDir.deleteOnExit();
        
        try {
			
            // Progress starts at 50 and rises by one per resource. With more than ten resources it
            // passes the 60 reported next.
            int progress = 50;
            for (Iterator iter = wizard.getResources().iterator(); iter.hasNext(); ) {
                File next = (File)iter.next();
                listener.update(progress++, "Adding resource dir: "+next.getAbsolutePath());
                // Only folders and .xsd files are copied. Folders are always accepted so the
                // recursion can reach nested schemas.
                addToWorkDir(next, workDir,new FileFilter() {
                    public boolean accept( File f ) {
                        if (f.isDirectory()) return true;
                        if (f.getName().endsWith(".xsd")) return true;
                        return false;
                    }
                });
            }
            
            File mapFile = new File(wizard.getMapLocation());
            
            File tmpMapFile = new File(workDir.getAbsolutePath()+File.separator+mapFile.getName());

            listener.update(60, "Adding source schema");
            
            // addSchema reads basePath, so both calls must come before delocalizeDescriptor
            // rewrites it.
            addSchema(wizard.getSourceDescriptor(), workDir);
            
            listener.update(70, "Adding target schema");
            
            addSchema(wizard.getTargetDescriptor(), workDir);
            
            listener.update(80,"Building jar archive.");

            listener.update(90, "Adding map: " + mapFile.getAbsolutePath());
            
            // Changes basePath in the wizard's map document itself, not in a copy.
            delocalizeDescriptor(wizard.getSourceDescriptor());

            delocalizeDescriptor(wizard.getTargetDescriptor());

            // Written once delocalizeDescriptor has run, so the archived map holds the base paths
            // the jar's layout gives.
            XMLTools.serialize(new FileOutputStream(tmpMapFile), wizard.getMapDocument());
            
            BuilderFactory.newBuilderFactory().newBuilder().build(workDir, jarFile);
            
            listener.update(100,"Finished");
            return jarFile;
        } catch( Exception ex ) {
            JOptionPane.showMessageDialog(wizard.getWizardView(), "Error: "+ex.getMessage());
            ex.printStackTrace();
            wizard.getWizardView().dispose();
            return null;
        }
    }
    
    /**
     * Translation schema descriptors refer to entire absolute file paths of c:\MapTool\test_schemas..
     * since jar contents don't coorespond to this structure, we need to delocalize base paths
     * @param desc to delocalize
     */
    private void delocalizeDescriptor(Element desc) {
        // With a repository of /r, the path /r/sub becomes /sub. Any other path keeps its last
        // separator onward, so /a/b/c becomes /c. Without a basePath the schema is already taken
        // from the repository.
        if (!desc.hasAttribute("basePath")) return;
        String basePath = desc.getAttribute("basePath");
        if (basePath.indexOf(Translator.SCHEMA_REPOSITORY) != -1) {
            basePath = basePath.substring(Translator.SCHEMA_REPOSITORY.length(),basePath.length());
        } else {
            int pos;
            if (( pos = basePath.lastIndexOf(File.separator)) != -1) {
                basePath = basePath.substring(pos,basePath.length());
            }
        }
        desc.setAttribute("basePath",basePath);
    }
    
    /**
     * Adds schema file to work directory for staging.
     * 
     * @param desc descriptor for schema
     * @param workDir staging directory
     */
    private void addSchema( Element desc, File workDir ) throws Exception {
        
        // schemaLocation is joined to basePath with no separator between them. One of the two must
        // supply it.
        String relativePath = desc.getAttribute("schemaLocation");
        
        String basePath = desc.getAttribute("basePath");
        
        // An empty basePath becomes the repository plus a separator. That value no longer equals
        // SCHEMA_REPOSITORY, so the check below takes its first branch.
        if (basePath.equals("")) {
            basePath = Translator.SCHEMA_REPOSITORY + File.separator;
        }
        
        File sourceSchema = new File(basePath + relativePath);
        
        if (!basePath.equals(Translator.SCHEMA_REPOSITORY)) {
            File fromFile = new File(basePath + relativePath );
            // Searching back from the end finds the last separator, so /a/b gives /b. A basePath
            // ending in a separator gives just the separator.
            String resourceBase = basePath.substring(basePath.lastIndexOf(File.separator,basePath.length()));
            File resource = new File(workDir+File.separator+resourceBase+relativePath);
            
            // A schema already staged, for example with its resource folder, is not copied again.
            if (!resource.exists()) {
                String resourcePath = resource.getAbsolutePath();
                File parentDir = new File(resourcePath.substring(0, resourcePath.lastIndexOf(File.separator)));
                System.out.println("parent dir: "+parentDir);
                parentDir.mkdirs();
                FileTools.copy(sourceSchema, resource);
            }
        } else {
            // Schemas from the repository go flat into the staging root under their file name.
            File target = new File(workDir+File.separator+sourceSchema.getName());
            FileTools.copy(sourceSchema, target);
        }
    }
    
    /**
     * Recursively adds resource directories to work directory for staging.
     * 
     * @param resource to copy to work directory
     * @param workDir target directory to copy file to
     */
    private void addToWorkDir( File resource, File workDir, FileFilter filter) throws Exception {
        // Resources that no longer exist are skipped without error.
        if (!resource.exists()) return;
        
        if (resource.isDirectory()) {
            // Each folder is recreated by name inside the target, so /x/schemas is staged as
            // workDir/schemas.
            File dir = new File(workDir+File.separator+resource.getName());
            if (!dir.exists()) dir.mkdir();
            File[] children;
            if (filter != null)
                children = resource.listFiles(filter);
            else
                children = resource.listFiles();
            for (int i=0; i<children.length;i++) {
                addToWorkDir(children[i],dir,filter);
            }
            return;
        } else {
            FileTools.copy(resource, new File(workDir+File.separator+resource.getName()));
        }
    }
}
