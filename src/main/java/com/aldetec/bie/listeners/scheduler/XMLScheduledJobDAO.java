/*
 * Stores scheduled jobs as jobSchedule elements under a schedulerConfig root in an XML file and
 * rebuilds them on demand. refreshConfig reparses the file whenever its modification time passes
 * the cached one. loadJobs then turns the cached document into job objects by class name and
 * caches that list until the next reparse. The add, update and remove methods edit the list that
 * loadJobs returns, which is the cached list itself, and then storeJobs rewrites the whole file
 * from it. Lookups by name or id scan that same list and throw when nothing matches.
 */
package com.aldetec.bie.listeners.scheduler;

import com.aldetec.xbotts.Utility.XMLTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XMLScheduledJobDAO extends ScheduledJobDAO {
   
   protected File configFile = new File(getDefaultConfigFileName());
   
   private CachedConfig cachedConfig = new CachedConfig();
   
   public XMLScheduledJobDAO() {
   }
   
   /**
    * The cache is not reset when the file is swapped, so set the storage file before the first
    * load; otherwise the previous file's jobs stay cached until the new file's modification time
    * exceeds the cached one.
    */
   public void setStorageFile(String fileName) {
      configFile = new File(fileName);
   }
   
   public void setStorageFile(File configFile) {
      this.configFile = configFile;
   }
   
   public File getStorageFile() {
      return configFile;
   }
   
   protected static String getDefaultConfigFileName() {
      // If xbotts.home is unset, getProperty returns null and the path starts with the text
      // "null".
      return System.getProperty("xbotts.home") + File.separator + "conf" + File.separator + "schedule.xml";
   }
   
   private void refreshConfig() throws SchedulerException {
      try {
         // lastModified gives 0 for a missing file, and against the initial -1 that still triggers
         // a load. Because the file is created after this value is taken, the next call sees a
         // newer time and parses the file again.
         long modDate = configFile.lastModified();
         
         if (modDate > cachedConfig.getModificationDate()) {
            DocumentBuilder db;
            db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // never resolve external entities from the config file
            db.setEntityResolver(new EntityResolver() {
               public InputSource resolveEntity(String publicId, String systemId) {
                  return new InputSource(new StringReader(""));
               }
            });
            
            // A missing file is written out with an empty schedulerConfig root, so the parse below
            // always has a document to read.
            if (!configFile.exists()) {
               //Create the thing
               Document doc = db.newDocument();
               doc.appendChild( doc.createElement("schedulerConfig") );
               XMLTools.serialize(new FileOutputStream(configFile),doc);
            }
            cachedConfig.setDocument(modDate,db.parse(configFile));
         }
      } catch (Exception e) {
         throw new SchedulerException("Could not refresh from file",e);
      }
   }
   
   private void storeConfig(Document doc) throws SchedulerException {
      try {
         XMLTools.serialize(new FileOutputStream(this.getStorageFile()),doc);
      } catch (Exception e) {
         throw new SchedulerException("Failed to serialize to storage file",e); 
      }
   }
   
   public List loadJobs() throws SchedulerException {
      this.refreshConfig();
      
      // The jobs are null right after a reparse, so the objects are rebuilt once per file change;
      // otherwise the same list is returned.
      if (cachedConfig.getJobs() == null) {
         //We need to reload jobs
         Document doc = cachedConfig.getDocument();
         ArrayList schedules = new ArrayList();
         
         NodeList schedulesList = doc.getElementsByTagName("jobSchedule");
         for(int i = 0; i < schedulesList.getLength(); i++) {
            Element s = (Element)schedulesList.item(i);
            // getAttribute yields an empty string for a missing attribute, and that is treated as
            // an error because the class decides which job type to create.
            String className = s.getAttribute("class");
            if (className == null || className.equals("")) {
               throw new SchedulerException("No class name specified for job");
            }
            ScheduledJob sj;
            try {
               // The class needs a public no-argument constructor and must be a ScheduledJob;
               // otherwise creation or the cast fails and is reported as a SchedulerException.
               sj = (ScheduledJob)Class.forName(className).newInstance();
            } catch (Exception e) {
               throw new SchedulerException("Cannot create job instance",e);
            }
            sj.setName(s.getAttribute("name"));
            sj.setMinute(s.getAttribute("minute"));
            sj.setHour(s.getAttribute("hour"));
            sj.setDayOfMonth(s.getAttribute("dayOfMonth"));
            sj.setMonthOfYear(s.getAttribute("monthOfYear"));
            sj.setDayOfWeek(s.getAttribute("dayOfWeek"));
            sj.setTask(s.getAttribute("task"));
            sj.setId(s.getAttribute("id"));
            String enabled = s.getAttribute("enabled");
            // Only the exact text true enables a job; a missing or differently spelled value
            // leaves it disabled.
            if (enabled != null && enabled.equals("true")) {
               sj.setEnabled(true);
            } else {
               sj.setEnabled(false);
            }
            schedules.add(sj);
         }
         cachedConfig.setJobs(schedules);
      }
      return cachedConfig.getJobs();
   }
    
   /**
    * Builds a new document from scratch, so afterwards the file holds exactly the jobs in the
    * list, in list order. The cache is left as it is and catches up on the next load once the
    * file's time has moved.
    */
   public void storeJobs(List jobs) throws SchedulerException {
      Iterator iter = jobs.iterator();
      
      Document doc;
      try {
         doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      } catch (ParserConfigurationException e) {
         throw new SchedulerException(e);
      }
      doc.appendChild( doc.createElement("schedulerConfig") );
      
      while(iter.hasNext()) {
         ScheduledJob sj = (ScheduledJob)iter.next();
         Element elem = doc.createElement("jobSchedule");
         // The runtime class name is stored so that loadJobs can recreate the same subclass,
         // nested classes included.
         elem.setAttribute("class",sj.getClass().getName());
         elem.setAttribute("name",sj.getName());
         elem.setAttribute("minute",sj.getMinute());
         elem.setAttribute("hour",sj.getHour());
         elem.setAttribute("dayOfMonth",sj.getDayOfMonth());
         elem.setAttribute("monthOfYear",sj.getMonthOfYear());
         elem.setAttribute("dayOfWeek",sj.getDayOfWeek());
         elem.setAttribute("task",sj.getTask());
         elem.setAttribute("enabled",sj.isEnabled()?"true":"false");
         elem.setAttribute("id",sj.getId());
         doc.getDocumentElement().appendChild(elem);
      }
      
      this.storeConfig(doc);
      
   }
   
   public ScheduledJob getJobByName(String name) throws SchedulerException {
      List jobs = loadJobs();
      Iterator iter = jobs.iterator();
      while(iter.hasNext()) {
         ScheduledJob s = (ScheduledJob)iter.next();
         // Returns the first job with that name; any later duplicates are never reached.
         if (s.getName().equals(name)) {
            return s;
         }
      }
      throw new SchedulerException("Job '" + name + "' not found");      
   }
   
   public void addJob(ScheduledJob job) throws SchedulerException {
      List jobs = this.loadJobs();
      jobs.add(job);
      this.storeJobs(jobs);
   }
   
   public void updateJob(ScheduledJob job) throws SchedulerException {
      List jobs = this.loadJobs();
      for(int i = 0; i < jobs.size(); i++) {
         ScheduledJob old = (ScheduledJob)jobs.get(i);
         // Matching is by id, not by name, and replacing at the same index keeps the job's
         // position in the file.
         if (old.getId().equals(job.getId())) {
            jobs.remove(i);
            jobs.add(i,job);
            this.storeJobs(jobs);
            return;
         }
                  
      }
      // No job with this id exists, so the job is appended as a new one.
      this.addJob(job);
   }   
   
   public void removeJob(ScheduledJob job) throws SchedulerException {
      List jobs = this.loadJobs();
      Iterator iter = jobs.iterator();
      // Removes only the first job with a matching id and then writes the file; when none matches,
      // nothing is written.
      while(iter.hasNext()) {
         ScheduledJob s = (ScheduledJob)iter.next();
         if (s.getId().equals(job.getId())) {
            iter.remove();
            this.storeJobs(jobs);
            return;
         }
      }
   }
   
   public ScheduledJob getJobById(String id) throws SchedulerException {
      List jobs = this.loadJobs();
      Iterator iter = jobs.iterator();
      while(iter.hasNext()) {
         ScheduledJob s = (ScheduledJob)iter.next();
         if (s.getId().equals(id)) {
            return s;
         }
      }
      throw new SchedulerException("Could not find job with id: " + id);
   }
   
   /**
   * Cache object which remembers the modification date of the
   * config file together with the parsed document and the jobs
   * built from it.  When the file's modification date changes,
   * the document is reparsed and the jobs are rebuilt.
   */
   protected class CachedConfig {
      
      /**
       * -1 is below any lastModified value, so the first refresh always parses the file.
       */
      protected long modificationDate = -1;
      protected Document doc = null;
      /**
       * Null means the jobs must be rebuilt from doc; setDocument resets it on every reparse.
       */
      protected List jobs = null;
      
      public CachedConfig() {
      }
      
      public void setDocument(long modDate,Document doc) {
         this.modificationDate = modDate;
         this.doc = doc;
         this.jobs = null;
      }
      
      public Document getDocument() {
         return this.doc;
      }
      
      public long getModificationDate() {
         return this.modificationDate;
      }
      
      public void setJobs(List jobs) {
         this.jobs = jobs;
      }
      
      public List getJobs() {
         return this.jobs;
      }
      
   }
   
}
