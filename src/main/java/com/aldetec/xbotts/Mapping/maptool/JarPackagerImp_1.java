/*
 * Packages a map XML file and its source and target schema files into a jar. createJar makes a
 * fresh work directory named after the map, copies the map and both schemas flat into it, points
 * the map's two descriptor schemaLocation attributes at the bare schema names, then has
 * MapJarWriter jar the directory beside the map. mapURI must be set, by createJar or setMapURI,
 * before createWorkDirectory runs, because the directory name comes from it.
 */
package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.XML.XMLToolkit;
import com.aldetec.xbotts.Mapping.jar.MapJarWriter;
import com.aldetec.xbotts.Mapping.schema.SchemaResource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;
import java.util.jar.Manifest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JarPackagerImp_1 {
	
	File workDir;
	String mapURI;
	public JarPackagerImp_1(String workDir){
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
		 * 4. Create a new manifset
		 * 
		 * 5. Build a jar from the files in the working directory
		 */
		
		this.mapURI = mapURI;
		// workDir is replaced by the new subdirectory, so a second createJar on the same object
		// builds its work directory inside the previous one.
		workDir = createWorkDirectory(workDir.getAbsolutePath());
		File newMapFile = copyToWorkDirectory(new File(mapURI),workDir.getAbsolutePath(),"");
		
		copyToWorkDirectory(source.getSchemaFile(), workDir.getAbsolutePath(),"");
		copyToWorkDirectory(target.getSchemaFile(), workDir.getAbsolutePath(),"");
		
		Document newMapDoc = XMLToolkit.getToolkit().parser().parse(newMapFile);
		
		// Only the first element of each tag is updated; bare file names resolve because both
		// schemas sit at the work directory root.
		Element srcDesc = (Element)newMapDoc.getElementsByTagName("SourceFormatDescriptor").item(0);
		srcDesc.setAttribute("schemaLocation",source.getSchemaFile().getName());
		
		Element tgtDesc = (Element)newMapDoc.getElementsByTagName("ContainerFormatDescriptor").item(0);
		tgtDesc.setAttribute("schemaLocation",target.getSchemaFile().getName());
		
		FileOutputStream mapOut = new FileOutputStream(newMapFile);
		try{
			XMLToolkit.getToolkit().serializer().serialize(mapOut, newMapDoc);
		}
		finally{
			mapOut.close();
		}
		
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("Manifest-Version: 1.0\n");
		sbuf.append("\n");
	    // The manifest holds only the version header, and the blank line ends its main section.
	    ByteArrayInputStream is = new ByteArrayInputStream(sbuf.toString().getBytes());
	    Manifest mf = new Manifest(is);
		
	    MapJarWriter jarWriter = new MapJarWriter();
	    jarWriter.setManifest(mf);
	    
	    // For example, "maps/order.xml" gives "maps/order.jar"; a URI without ".xml" makes
	    // substring throw.
	    jarFile = new File(mapURI.substring(0,mapURI.lastIndexOf(".xml"))+".jar");
	    
	    jarWriter.writeJar(jarFile.getAbsolutePath(), workDir);
	
	}
	
	File jarFile = null;
	
	public File getJarFile(){
		return jarFile;
	}
	
	/**
	 * Copies byte by byte into dir, or into dir plus basePath after making each missing segment,
	 * overwriting any existing file. basePath is appended directly, so it must start with a
	 * separator: dir "/w", basePath "/a/b" and file "x.xsd" give "/w/a/b/x.xsd".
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
	 * For example, "/tmp" with map "/maps/order.xml" gives "/tmp/order_work"; an existing one is
	 * renamed with "_old_" plus the current milliseconds and marked for deletion on exit.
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
		boolean dirCreated = (workingDir = new File(pathBuffer.toString())).mkdir();
		if(!dirCreated){
			throw new Exception("Problem creating work directory: \n"+pathBuffer.toString());
		}
		return workingDir;
	}
}
