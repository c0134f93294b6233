package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.XML.XMLToolkit;
import com.aldetec.xbotts.Mapping.jar.MapJarWriter;
import com.aldetec.xbotts.Mapping.schema.SchemaResource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.jar.Manifest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JarPackagerImp {
	
	File workDir;
	String mapURI;
	public JarPackagerImp(String workDir){
		this.workDir = new File(workDir);
	}
	
	String fileSep = System.getProperty("file.separator",File.separator);
	
	public void createJar(String mapURI, SchemaResource source, SchemaResource target, Class[] resources) throws Exception{
		
		/**
		 * Backup the old working directory, if it exists
		 * 
		 * Create a new working directory
		 * 
		 * 1. copy the map into the working directory
		 * 
		 * 2. copy the source schema into the working directory
		 * 
		 * 3. copy the target schema into the working directory
		 * 
		 * 3.1. copy the schema includes into the appropriate locations in working directory
		 * 
		 * 4. Create a new manifset
		 * 
		 * 5. Build a jar from the files in the working directory
		 */
		
		this.mapURI = mapURI;
		// mapURI must be assigned first, because createWorkDirectory derives the directory name
		// from it.
		workDir = createWorkDirectory(workDir.getAbsolutePath());
		File newMapFile = copyToWorkDirectory(new File(mapURI),workDir.getAbsolutePath(),"");
		
		// These two calls must run before copySchemaToHeirarchy, which reads the resourcePath
		// field that they set when an include is matched.
		resourcePath = null;
		buildIncludeHeirarchyForResource(source, workDir, source.getSchemaFile().getParentFile());
		File sourceResourcePath = resourcePath;
		resourcePath = null;
		buildIncludeHeirarchyForResource(target, workDir, target.getSchemaFile().getParentFile());
		File targetResourcePath = resourcePath;
		
		// The returned path is relative to the work directory's base and starts with the
		// separator, e.g. "/schemas/po/po.xsd".
		resourcePath = sourceResourcePath;
		String sourcePath  = copySchemaToHeirarchy(source);
		resourcePath = targetResourcePath;
		String targetPath = copySchemaToHeirarchy(target);
		
		Document newMapDoc = XMLToolkit.getToolkit().parser().parse(newMapFile);
		
		//remove leading "/" from path
		sourcePath = sourcePath.substring(1, sourcePath.length());
		targetPath = targetPath.substring(1,targetPath.length());
		
		// Only the first SourceFormatDescriptor is rewritten, and the map must contain one, or
		// setAttribute is called on null.
		Element srcDesc = (Element)newMapDoc.getElementsByTagName("SourceFormatDescriptor").item(0);
		srcDesc.setAttribute("schemaLocation",sourcePath);
		
		Element tgtDesc = (Element)newMapDoc.getElementsByTagName("ContainerFormatDescriptor").item(0);
		tgtDesc.setAttribute("schemaLocation",targetPath);
		
		FileOutputStream mapOut = new FileOutputStream(newMapFile);
		XMLToolkit.getToolkit().serializer().serialize(mapOut, newMapDoc);
		mapOut.close();
		
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("Manifest-Version: 1.0\n");
		// The blank line ends the main section, so the manifest carries only the version header.
		sbuf.append("\n");
	    ByteArrayInputStream is = new ByteArrayInputStream(sbuf.toString().getBytes());
	    Manifest mf = new Manifest(is);
		
	    MapJarWriter jarWriter = new MapJarWriter();
	    jarWriter.setManifest(mf);
	    
	    // The jar sits beside the map, e.g. "/maps/order.xml" gives "/maps/order.jar". mapURI must
	    // contain ".xml", or substring gets index -1 and throws.
	    jarFile = new File(mapURI.substring(0,mapURI.lastIndexOf(".xml"))+".jar");
	    
	    jarWriter.writeJar(jarFile.getAbsolutePath(), workDir);
	
	}
	
	File jarFile = null;
	
	public File getJarFile(){
		return jarFile;
	}
	
	/**
	 * Recreates the schema's directories below the base of resourcePath inside workDir and copies
	 * the schema there. If no include was matched, the schema goes to the work directory root and
	 * its path relative to the work directory is returned.
	 */
	public String copySchemaToHeirarchy(SchemaResource source) throws Exception{
		
		String schemaPath = source.getSchemaFile().getCanonicalPath();
		
		if(resourcePath==null){
			copyToWorkDirectory(source.getSchemaFile(),workDir.getAbsolutePath(),"");
			return fileSep+source.getSchemaFile().getName();
		}	
		

	    String resourceAbsPath = resourcePath.getCanonicalPath();
	    
	    // strip off the original path up to the work dir.. We're only interested in 
	    // The path beyond workDir
	    String resourceRelPath = resourceAbsPath.substring(resourceAbsPath.lastIndexOf(workDir.getName())+workDir.getName().length(),resourceAbsPath.length());
	    
	    // Found the base directory of the resource path that needs to 
	    // be recreated within the workDir
	    String resourceBase = resourceRelPath.substring(0,resourceRelPath.indexOf(fileSep,1)+1);
	    
	  
	    // Getting the portion of the schema file path below the base dir of
	    // the resource and assigning it to a seperate var.
	    String mapRelPath = schemaPath.substring(schemaPath.indexOf(resourceBase),schemaPath.length());
	    
	    
	    // returns the dir portion of the schema file path. i.e without the file name
	    String schemaRelPath = schemaPath.substring(schemaPath.indexOf(resourceBase),schemaPath.lastIndexOf(fileSep));
	    
	    //create all directories that exist in the schemaPath that don't exist in the 
	    //work dir
	    StringTokenizer st = new StringTokenizer(schemaRelPath,fileSep);

	    String token = ""; 
	    
	    File tmp = workDir;
	    // Existing directories are reused, and only missing ones are created, one level at a time.
	    while(st.hasMoreTokens()){
	            token = st.nextToken();
	        
	            String path = tmp.getAbsolutePath()+fileSep+token;
	            if((new File(path)).exists()){
	               tmp = new File(path);
	              continue;
	            }
	            
	            tmp = new File(path);
	            if(!tmp.mkdir()){
					throw new Exception("Could not create dir: "+path);
	            }
	        
	    }
	    
	    copyToWorkDirectory(source.getSchemaFile(), tmp.getCanonicalPath(),"");
		
		return mapRelPath;
	}
	
	File resourcePath = null;
	
	/**
	 * Walks a schema and its includes. A resource with neither include path nor owner is the root:
	 * only its includes are walked, starting from its own directory. Otherwise the include path is
	 * followed from currentDir, collecting directories in pathList so the same layout can be
	 * rebuilt under dir.
	 */
	public void buildIncludeHeirarchyForResource(SchemaResource resource, File dir, File currentDir) throws Exception{
		File resourceFile = resource.getSchemaFile();
		LinkedList pathList = new LinkedList();
		
		if(resource.getIncludePath()==null &&
		   resource.getOwner()==null){
			SchemaResource[] includes = resource.getIncludes();
			for(int j=0;j<includes.length;j++){
				buildIncludeHeirarchyForResource(includes[j],dir,resourceFile.getParentFile());
			}
			return;
		}	
	
		if(resource.getIncludePath().indexOf(fileSep)!=-1){
		    StringTokenizer st = new StringTokenizer(resource.getIncludePath(),fileSep);
	    
		    String token = "";
		    
		    while(st.hasMoreTokens()){
		        token = st.nextToken();
	        
		        // hit a parent dir move up and continue looking for included resource.
		        if(token.equals("..")){
		            
		            // Each ".." climbs one level on the canonical path and puts that directory at
		            // the front of pathList.
		            currentDir = currentDir.getCanonicalFile().getParentFile();
		            pathList.addFirst(currentDir);
					
		            continue;
		        }
	            
		        File[] subs = currentDir.listFiles();
			
		        for(int i=0;i<subs.length;i++){
				    
		            if(subs[i].isDirectory() && subs[i].getName().equals(token)){
		                currentDir = subs[i];
		                pathList.addLast(currentDir);
		            }
	                else{
		               			               	                
		                // On reaching the included file, the directories in pathList are created
		                // under dir, the file is copied in, and that location becomes currentDir
		                // for the includes that follow.
		                if(resourceFile.getCanonicalFile().equals(subs[i].getCanonicalFile())){
		                    							
							File tmp = dir;
	                        
							for(int j=0;j<pathList.size();j++){
								File pathElem = (File)pathList.get(j);
								String newPath = tmp.getAbsolutePath()+fileSep+pathElem.getName();
								
								if((new File(newPath)).exists()) tmp = new File(newPath);
								else 
									if(false == (tmp = new File(newPath)).mkdir()) throw new Exception("Could not mkdir: "+newPath);
							}
							
							copyToWorkDirectory(resourceFile,tmp.getAbsolutePath(),"");
							
							resourcePath = tmp.getCanonicalFile();
							currentDir = tmp;
	                    }
	                }	                
		       }			
		       
		   }
		}else{
			
			//copy to current dir, or to the work directory when current dir holds the original
			
			File copyDir = resourceFile.getCanonicalFile().getParentFile().equals(currentDir.getCanonicalFile()) ? dir : currentDir;
			copyToWorkDirectory(resourceFile, copyDir.getAbsolutePath(), "");
		}
		
		// Nested includes resolve against currentDir as left by the walk above.
		SchemaResource[] includes = resource.getIncludes();
		for(int i=0;i<includes.length;i++){
			buildIncludeHeirarchyForResource(includes[i],dir,currentDir);
		}
	}
	
	/**
	 * Copies byte by byte into dir plus basePath and replaces any file of the same name.
	 * Subdirectories named in basePath are created first.
	 */
	public File copyToWorkDirectory(File toCopy, String dir, String basePath) throws Exception{
		if(basePath==null) basePath = "";
		
		File currentDir = new File(dir);
		if(!basePath.equals("")){
			StringTokenizer st = new StringTokenizer(basePath,fileSep);
			
			String token = ""; 
		
			while(st.hasMoreTokens()){
					token = st.nextToken();
				
					String path = currentDir + fileSep + token;
					if((new File(path)).exists()){
					   currentDir = new File(path);
					}
					else{
					   currentDir = new File(path);
					   if(!currentDir.mkdir()){
						   throw new Exception("Error creating resource directory: "+path);
					   }
				}
			}
		}
		
		// The destination joins dir and basePath directly, so a non-empty basePath must start with
		// the separator to match the directories created above.
		String destinationPath = dir+basePath+fileSep+toCopy.getName();
		
		FileInputStream in = new FileInputStream(toCopy);				
		int read = 0;
		
		File newFile = new File(destinationPath);
		FileOutputStream out = new FileOutputStream(newFile);
		
		while( (read = in.read()) != -1) out.write(read);
		
		in.close();out.flush();out.close();
		
		return newFile;
	}

	public void setMapURI(String mapURI) {
		this.mapURI = mapURI;
	}

	
	/**
	 * With mapURI "/maps/order.xml" and workDir "/tmp", this gives "/tmp/order_work". An existing
	 * one is renamed with "_old_" plus the current milliseconds.
	 */
	public File createWorkDirectory(String workDir) throws Exception{
		
		StringBuffer pathBuffer = new StringBuffer();
		pathBuffer.append(workDir);
		pathBuffer.append(fileSep).append(mapURI.substring(mapURI.lastIndexOf(fileSep)+1,mapURI.lastIndexOf(".xml")));
		pathBuffer.append("_work");
		
		if(new File(pathBuffer.toString()).exists()){
			File oldWorkDir = new File(pathBuffer.toString());
			File workDirBackup = new File(pathBuffer.toString()+"_old_"+String.valueOf(System.currentTimeMillis()));
			oldWorkDir.renameTo(workDirBackup);
			workDirBackup.deleteOnExit();
		}
		
		File workingDir = null;
		// mkdir creates only the last level, so the parent directory must already exist.
		boolean dirCreated = (workingDir = new File(pathBuffer.toString())).mkdir();
		if(!dirCreated){
			throw new Exception("Problem creating work directory: \n"+pathBuffer.toString());
		}
		return workingDir;
	}
}
