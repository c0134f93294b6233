package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.binding.BPMLParserFactory;
import com.aldetec.bie.bpm.bpml.binding.BPMLSerializerFactory;
import com.aldetec.toolkit.FileTools;

import java.io.File;
import java.io.FilenameFilter;

/** Encapsulates the cache/versions handling of packages.
 */
public class PackageVersionManager {
    private PackageVersionManager() {}
    
    public static PackageVersionManager newInstance() {
        return new PackageVersionManager();
    }
    
    /** Makes a version of the package and returns it for editing.
     *
     * <p>The package file is copied to a cache file, which is then parsed.
     *
     * @param packageNS namespace of package to edit.
     * @return Package to start editing.
     */
    public com.aldetec.bie.bpm.bpml.lang.Package editPackage(String packageNS) throws Exception {
        File packageFile = new File(PackageUtility.getLocation(packageNS));
        
        if (!packageFile.exists())
            throw new Exception("Package File not found: "+PackageUtility.getLocation(packageNS));
        
        // copy file to make it a cache
            File cache = new File(packageFile.getAbsolutePath()+".cache");
            FileTools.copy(packageFile, cache);

        return BPMLParserFactory.newInstance().newBPMLParser().
            parsePackage(cache.toURL().toExternalForm());
    }
    
    /** Opens the cache file as a version of the package. 
     *
     * @param packageNS namespace of package to edit.
     * @return Package to edit.
     */
    public com.aldetec.bie.bpm.bpml.lang.Package editVersion(String packageNS) throws Exception {
        File packageFile = new File(PackageUtility.getLocation(packageNS)+".cache");
            
        return BPMLParserFactory.newInstance().newBPMLParser().
            parsePackage(packageFile.toURL().toExternalForm());
    }
    
    /** Returns true if both the package file and its cache version exist.
     *
     * @param packageNS namespace of package to check.
     * @return true if versions exist
     */
    public boolean hasVersions(String packageNS) throws Exception {
        File packageFile = new File(PackageUtility.getLocation(packageNS));
            
        if (!packageFile.exists())
            return false;
        
        File cache = new File(PackageUtility.getLocation(packageNS)+".cache");
        if (!cache.exists())
            return false;
        
        return true;
    }

    /** Writes the package out as the cached version.
     * 
     * @param p Package to be cached.
     */
    public void commitToCache(com.aldetec.bie.bpm.bpml.lang.Package p) throws Exception {
        File cache = new File(PackageUtility.getLocation(p.getTargetNamespace())+".cache");
        BPMLSerializerFactory.newInstance().newBPMLSerializer().
            serialize(p, cache);
    }
    
    /** Returns the cache file for the given package.
     *
     * @param packageNS namespace of package to get the cache file for.
     * @return File representing file system location of cache version.
     */
    public File getCacheFile(String packageNS) {
        return new File(PackageUtility.getLocation(packageNS)+".cache");
    }
    
    /** Promotes the cache version to be the package file.
     *
     * <p>The current package file is kept as a numbered backup and the cache is deleted.
     *
     * @param packageNS of package to promote version for.
     */
    public void promoteVersion(String packageNS) throws Exception {
        if (!hasVersions(packageNS)) return;
        // versions are package.bpml.backup2 etc.
        
        // increment the version number count
        String location = PackageUtility.getLocation(packageNS);
        File cache = new File(location+".cache");
        File packageFile = new File(location);
        int versions = getBackupVersions(packageNS).length;
        FileTools.copy(packageFile, new File(location+".backup"+(++versions)));
        FileTools.copy(cache, packageFile);
        FileTools.delete(cache);
        
    }
    
    /** Returns the backup versions of a package.
     *
     * @param packageNS namespace of package to get versions for.
     * @return array of File.
     */
    public File[] getBackupVersions(String packageNS) {
        File[] versions = PackageUtility.getPackageDir(packageNS).listFiles(backupFilter);
        if (versions == null)
            versions = new File[0];
        return versions;
    }
    
    FilenameFilter backupFilter = new FilenameFilter() {
        public boolean accept(File directory, String file) {
            if (file.indexOf(".backup") != -1)
                return true;
            return false;
        }
    };
}
