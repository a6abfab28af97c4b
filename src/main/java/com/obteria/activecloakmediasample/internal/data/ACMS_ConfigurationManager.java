/*
 * Keeps the sample app's store credentials and session details in one XML file under the
 * activity's files folder. Each call parses the whole file into a DOM, reads or edits it, and for
 * writes serializes the full document back over the file. Every file access runs inside a
 * synchronized block on FILE_LOCK, so reads and rewrites from different threads take turns. The
 * writing methods first call createConfigFileIfNecessary, which guarantees a parseable file with
 * an acms_config root before it is edited. Read or write failures are logged through the activity
 * rather than thrown.
 */
package com.obteria.activecloakmediasample.internal.data;

import com.obteria.activecloakmediasample.ACMS_SendUrlRequestListener;
import com.obteria.activecloakmediasample.internal.ui.ACMS_Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class to manage file access to save and read information from a configuration file including stores and session info.
 *
 */
public class ACMS_ConfigurationManager
{
   // Kept in the app's private files folder: the file holds the stores' passwords.
   private final String               ACMS_CONFIG_FILE     = "acms_config.xml";
   /**
    * Name of the root element; new elements are always appended directly under it.
    */
   private final String               TAG_ACMS_CONFIG      = "acms_config";

   /**
    * Each saved store becomes one store element carrying login, password and url attributes;
    * several store elements may exist side by side.
    */
   private final String               TAG_STORE            = "store";
   private final String               TAG_STORE_LOGIN      = "login";
   private final String               TAG_STORE_PASSWORD   = "password";
   private final String               TAG_STORE_ROOTURL    = "url";

   /**
    * Session creation parameters live as attributes on a single sessionCreate element. Its "url"
    * attribute shares a name with the store's "url" but sits on a different element, so they do
    * not clash.
    */
   private final String               TAG_SESSION_CREATE            = "sessionCreate";
   private final String               TAG_SESSION_CREATE_URL        = "url";
   private final String               TAG_SESSION_CREATE_CRMID      = "crmId";
   private final String               TAG_SESSION_CREATE_USERID     = "userId";
   private final String               TAG_SESSION_CREATE_MANUSERID  = "manUserId";
   private final String               TAG_SESSION_CREATE_MANPASSWORD = "manPassword";
   
   /**
    * Holds the session id and ticket most recently obtained by the URL request listener.
    */
   private final String               TAG_SESSION_INFO              = "sessionInfo";
   private final String               TAG_SESSION_INFO_SESSIONID    = "sessionId";
   private final String               TAG_SESSION_INFO_TICKET       = "ticket";
   
   /**
    * Holds the session XML location in its "url" attribute.
    */
   private final String               TAG_SESSION_XML              = "sessionXml";
   private final String               TAG_SESSION_XML_URL          = "url";

   /**
    * Empty array used only as a monitor object. It is public and static, so code elsewhere can
    * synchronize on the same lock to keep out of the middle of a rewrite here.
    */
   static final public Object[]       FILE_LOCK            = {};
   
   /**
    * Single shared instance; the constructor is private, so callers go through INSTANCE.
    */
   static public ACMS_ConfigurationManager INSTANCE = new ACMS_ConfigurationManager();
   
   private ACMS_ConfigurationManager()
   {
   }
   
   /**
    * Ensures a parseable config file exists. If the current file parses, it returns at once and
    * leaves it as is. Any failure, whether the file is missing or holds malformed XML, drops
    * through and writes a new document holding only an empty acms_config root, replacing whatever
    * was there.
    */
   private void createConfigFileIfNecessary(ACMS_Activity context) 
   {
      synchronized (FILE_LOCK) 
      {
         FileInputStream is = null;
         try {
            is = new FileInputStream(new File(context.getFilesDir(), ACMS_CONFIG_FILE));
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            db.parse(is);
            // The finally block still runs on this return, so the stream is closed before leaving.
            return;
         } catch (Exception e) {
            // Reached for any exception, not only a missing file, so a corrupt file is treated the
            // same as an absent one.
            context.writeToLog("Creating new configuration file.");
         } finally {
            if (is != null) try { is.close(); } catch(IOException ioe) { }
         }
         
         try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            Document doc = db.newDocument();
            Element acmsConfig = doc.createElement(TAG_ACMS_CONFIG);
            doc.appendChild(acmsConfig);
            
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // A Transformer with no stylesheet copies the DOM unchanged, so this writes the
            // in-memory document out as XML text.
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(context.getFilesDir(), ACMS_CONFIG_FILE));
            transformer.transform(source, result);
         } catch (Exception ex) {
            context.writeToLog("Exception creating new configuration file: " + ex.getMessage());
         } finally {
            if (is != null) try { is.close(); } catch(IOException ioe) { }
         }
      }
   }
   
   
   /**
    * Appends a store unless one with the same login, password and url is already saved. For
    * example, re-adding the same three values is a no-op, but changing only the password adds a
    * second store element.
    */
   public void addStore(ACMS_Activity context, ACMS_StoreDescriptor store)
   {
      // getStores takes the lock itself and returns an empty list when the file cannot be read, so
      // on first use no match is found and the store is added.
      for (ACMS_StoreDescriptor existingStore : getStores(context)) 
      {
         if (existingStore.getLogin().equals(store.getLogin()) &&
             existingStore.getPassword().equals(store.getPassword()) &&
             existingStore.getRootUrl().equals(store.getRootUrl())) 
         {
            // Store already exists.
            return;
         }
      }
   
      FileInputStream is = null;
      synchronized (FILE_LOCK) 
      {
         // The monitor is reentrant, so calling this while already holding FILE_LOCK does not
         // deadlock.
         createConfigFileIfNecessary(context);
         
         try 
         {
            is = new FileInputStream(new File(context.getFilesDir(), ACMS_CONFIG_FILE));
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            // The file is parsed again inside the lock so the append is applied to its current
            // contents.
            Document doc = db.parse(is);
            Element newStore = doc.createElement(TAG_STORE); 
            newStore.setAttribute(TAG_STORE_LOGIN, store.getLogin());
            newStore.setAttribute(TAG_STORE_PASSWORD, store.getPassword());
            newStore.setAttribute(TAG_STORE_ROOTURL, store.getRootUrl());
            Element docElement = doc.getDocumentElement();
            docElement.appendChild(newStore);
            
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(context.getFilesDir(), ACMS_CONFIG_FILE));
            // Overwrites the whole file with the updated document, including every earlier store.
            transformer.transform(source, result);
          
         } catch (Exception ex) {
            context.writeToLog("Exception trying to add a store: " + ex.getMessage());        
         } finally {
            if (is != null) try { is.close(); } catch(IOException ioe) { }
         }
      }
   }

   
   /**
    * Upserts three independent sections, each only when its input is present: sessionCreate when
    * the descriptor has a url, sessionInfo when the listener's id and ticket are both set, and
    * sessionXml when the descriptor has an XML file. A skipped section keeps whatever the file
    * already had.
    */
   public void updateSessionInfo(ACMS_Activity context, ACMS_SessionDescriptor sessionInfo)
   { 
      synchronized (FILE_LOCK) 
      {
         createConfigFileIfNecessary(context);
         
         FileInputStream is = null;
         try {
            is = new FileInputStream(new File(context.getFilesDir(), ACMS_CONFIG_FILE));
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            Document doc = db.parse(is);
            Element docElement = doc.getDocumentElement();

            Element sessionCreate = null;
            NodeList sessionCreateNodes;
            if (sessionInfo.getUrl() != null) 
            {
               sessionCreateNodes = doc.getElementsByTagName(TAG_SESSION_CREATE);
               // Reuses the first existing element or creates one under the root, so repeated
               // calls update a single sessionCreate element rather than adding more.
               if (sessionCreateNodes.getLength() == 0) 
               {
                  sessionCreate = doc.createElement(TAG_SESSION_CREATE);
                  docElement.appendChild(sessionCreate);
               }
               else
               {
                  sessionCreate = (Element)sessionCreateNodes.item(0);
               }
               sessionCreate.setAttribute(TAG_SESSION_CREATE_URL, sessionInfo.getUrl());
               sessionCreate.setAttribute(TAG_SESSION_CREATE_CRMID, sessionInfo.getCrmId());
               sessionCreate.setAttribute(TAG_SESSION_CREATE_USERID, sessionInfo.getUserId());
               sessionCreate.setAttribute(TAG_SESSION_CREATE_MANUSERID, sessionInfo.getManUserId());
               sessionCreate.setAttribute(TAG_SESSION_CREATE_MANPASSWORD, sessionInfo.getManPassword());
            }

            // Values come from the listener's static fields, not from the descriptor argument, so
            // sessionInfo is written only after both have been set there.
            if (ACMS_SendUrlRequestListener.m_sessionId != null && ACMS_SendUrlRequestListener.m_ticket != null) 
            {
               Element sessionInfoElement = null;
               NodeList sessionInfoNodes = doc.getElementsByTagName(TAG_SESSION_INFO);
               if (sessionInfoNodes.getLength() == 0) 
               {
                  sessionInfoElement = doc.createElement(TAG_SESSION_INFO);
                  docElement.appendChild(sessionInfoElement);
               }
               else
               {
                  sessionInfoElement = (Element)sessionInfoNodes.item(0);
               }
               sessionInfoElement.setAttribute(TAG_SESSION_INFO_SESSIONID, ACMS_SendUrlRequestListener.m_sessionId);
               sessionInfoElement.setAttribute(TAG_SESSION_INFO_TICKET, ACMS_SendUrlRequestListener.m_ticket);
            }
            
            // Same reuse-or-create pattern as above, storing the XML location as the url
            // attribute.
            if (sessionInfo.getXmlFile() != null)
            {
               Element sessionXmlElement = null;
               NodeList sessionXmlNodes = doc.getElementsByTagName(TAG_SESSION_XML);
               if (sessionXmlNodes.getLength() == 0) 
               {
                  sessionXmlElement = doc.createElement(TAG_SESSION_XML);
                  docElement.appendChild(sessionXmlElement);
               }
               else
               {
                  sessionXmlElement = (Element)sessionXmlNodes.item(0);
               }
               sessionXmlElement.setAttribute(TAG_SESSION_XML_URL, sessionInfo.getXmlFile());
            }
            
            // All sections are written back in one transform, so a failure before this point
            // leaves the file untouched.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(context.getFilesDir(), ACMS_CONFIG_FILE));
            transformer.transform(source, result);
            
         } catch (Exception ex) {
            context.writeToLog("Exception trying to update session info: " + ex.getMessage());        
         } finally {
            if (is != null) try { is.close(); } catch(IOException ioe) { }
         }
      }
   }

   /**
    * Builds one descriptor per store element, in document order. A missing or unreadable file is
    * logged and yields an empty list, never null.
    */
   public List<ACMS_StoreDescriptor> getStores(ACMS_Activity context)
   {
      ArrayList<ACMS_StoreDescriptor> stores = new ArrayList<ACMS_StoreDescriptor>();
      
      FileInputStream is = null;
      synchronized (FILE_LOCK) 
      {
         try {
            is = new FileInputStream(new File(context.getFilesDir(), ACMS_CONFIG_FILE));
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            Document doc = db.parse(is);
            Element docElement = doc.getDocumentElement();

            // Searches all descendants of the root; with the layout the writers produce, these are
            // the direct store children.
            NodeList nl = docElement.getElementsByTagName(TAG_STORE);
            for (int i = 0; i < nl.getLength(); i++) 
            {
               Element storeElement = (Element)nl.item(i);
               // Under the DOM standard, getAttribute returns an empty string, not null, for a
               // missing attribute, so the descriptor fields are never null here.
               String login = storeElement.getAttribute(TAG_STORE_LOGIN);
               String password = storeElement.getAttribute(TAG_STORE_PASSWORD);
               String rootUrl = storeElement.getAttribute(TAG_STORE_ROOTURL);
               stores.add(new ACMS_StoreDescriptor(login, password, rootUrl));
            }
            
         } catch (Exception ex) {
            context.writeToLog("Exception trying to get stores: " + ex.getMessage());
            
         } finally { 
            if (is != null) try { is.close(); } catch(IOException ioe) { }
         }
      }
      
      return stores;
   }

   /**
    * Returns null when the file cannot be opened or parsed. Otherwise it returns a descriptor in
    * which values from absent elements are null, while absent attributes on present elements come
    * back as empty strings.
    */
   public ACMS_SessionDescriptor getSessionInfo(ACMS_Activity context)
   {
      ACMS_SessionDescriptor retVal = null;
      
      String url = null;
      String crmId = null;
      String userId = null;
      String manUserId = null;
      String manPassword = null;
      String sessionId = null;
      String ticket = null;
      String sessionXmlFile = null;
         
      FileInputStream is = null;
      synchronized (FILE_LOCK) 
      {
         try {
            is = new FileInputStream(new File(context.getFilesDir(), ACMS_CONFIG_FILE));
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            Document doc = db.parse(is);
            
            NodeList nl = doc.getDocumentElement().getElementsByTagName(TAG_SESSION_CREATE);
            // Only the first matching element of each kind is read, which matches the single
            // element the update method maintains.
            if (nl.getLength() > 0) 
            {
               Element sessionCreateElement = (Element)nl.item(0);
               url = sessionCreateElement.getAttribute(TAG_SESSION_CREATE_URL);
               crmId = sessionCreateElement.getAttribute(TAG_SESSION_CREATE_CRMID);
               userId = sessionCreateElement.getAttribute(TAG_SESSION_CREATE_USERID);
               manUserId = sessionCreateElement.getAttribute(TAG_SESSION_CREATE_MANUSERID);
               manPassword = sessionCreateElement.getAttribute(TAG_SESSION_CREATE_MANPASSWORD);
            }
            
            nl = doc.getDocumentElement().getElementsByTagName(TAG_SESSION_INFO);
            if (nl.getLength() > 0) 
            {
               Element sessionInfoElement = (Element)nl.item(0);
               sessionId = sessionInfoElement.getAttribute(TAG_SESSION_INFO_SESSIONID);
               ticket = sessionInfoElement.getAttribute(TAG_SESSION_INFO_TICKET);
            }
            
            nl = doc.getDocumentElement().getElementsByTagName(TAG_SESSION_XML);
            if (nl.getLength() > 0) 
            {
               Element sessionXmlElement = (Element)nl.item(0);
               sessionXmlFile = sessionXmlElement.getAttribute(TAG_SESSION_XML_URL);
            }
            // Built even when none of the three elements exist, in which case every field is null.
            retVal = new ACMS_SessionDescriptor(url, crmId, userId, manUserId, manPassword, sessionId, ticket, sessionXmlFile);
            
         } catch (Exception ex) {
            context.writeToLog("Exception trying to get session info: " + ex.getMessage());
        
         } finally { 
            if (is != null) try { is.close(); } catch(IOException ioe) { }
         }
      }
      
      // Null only if an exception skipped the construction above.
      return retVal;
   }
   
}
