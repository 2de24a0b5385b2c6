package com.privavik.ecliipse.xml;

import com.privavik.eclipse.core.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*******************************************************************************
 * The {@link MELocalEntityResolver} class resolves DTDs locally by looking them up
 * in a DTD folder located inside the plugin given as context.
 * 
 * The local file for a system ID is built from the DTD folder, followed by the host
 * and the path of the system ID URL. So the system ID
 * "http://www.host.example/dtds/file.dtd" is looked up in the plugin at
 * "dtd/www.host.example/dtds/file.dtd".
 * 
 * If no local file is found and internet use is allowed, the entity is resolved
 * the default SAX way.
 ******************************************************************************/

public class MELocalEntityResolver implements EntityResolver {
  
   /**
    * Default folder name inside the plugin, under which DTDs are looked up by host and URL path.
    */
   public static final String DEFAULT_ROOT_DTD_FOLDER = "dtd";
   
   private static final boolean DEBUG = false;
   
   private Plugin pluginContext;
   private boolean shouldUseInternetIfNotLocal;
   private String dtdFolder; 
  
   /**
    * With no plugin the local lookup is always skipped, so every entity goes the default SAX way.
    */
   public MELocalEntityResolver() {
      this(null, true, DEFAULT_ROOT_DTD_FOLDER);
   }
  
   public MELocalEntityResolver(Plugin providerPlugin) {
      this(providerPlugin, DEFAULT_ROOT_DTD_FOLDER);
   }
   
   /**
    * Internet fallback is off, so an entity with no local file yields a null result and the
    * parser's own handling.
    */
   public MELocalEntityResolver(Plugin providerPlugin, String rootDTDFolder) {
      this(providerPlugin, false, rootDTDFolder);
   }
   
   public MELocalEntityResolver(Plugin providerPlugin, boolean useInternet, String rootDTDFolder) {
      // A resolver with neither a plugin nor internet use could never resolve anything; the DTD
      // folder must also be non-empty.
      if ((providerPlugin == null && !useInternet) || Util.isNullOrEmpty(rootDTDFolder)) {
         throw new IllegalArgumentException();
      }
      pluginContext = providerPlugin;
      shouldUseInternetIfNotLocal = useInternet;
      dtdFolder = rootDTDFolder;
   }
  
   /**
    * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
    */
   public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
      InputSource result = systemId2LocalInputSource(systemId);
      if(result != null) {
         // The original IDs are kept so relative references inside the local DTD still resolve
         // against the remote URL, not the local file.
         result.setPublicId(publicId);
         result.setSystemId(systemId);
      } else if(shouldUseInternetIfNotLocal()) {
         result = new DefaultHandler().resolveEntity(publicId, systemId); 
      }
      return result;
   }
   
   private InputSource systemId2LocalInputSource(String systemId) {
      InputSource result = null;
      IPath localDTDPath = systemId2LocalDTDPath(systemId);
      if(localDTDPath == null) {
         return null;
      }
      File localDTDFile = localDTDPath.toFile();
      // A missing or unreadable file gives null, leaving the decision to the internet fallback.
      if(localDTDFile.exists() && localDTDFile.canRead()) {
         try {
           // The stream is handed to the InputSource and is not closed here.
           FileInputStream instream = new FileInputStream(localDTDPath.toPortableString());
           result = new InputSource(instream);
         } catch (FileNotFoundException e) {
            
         } 
      }
      return result;
   }
   
   private IPath systemId2LocalDTDPath(String systemId) {
      // Null or empty system IDs, and resolvers without a plugin, never map to a local path.
      if(Util.isNullOrEmpty(systemId)) {
         return null;
      }
      if (!hasPluginContext()) {
         return null;
      }
      IPath result = null;
      try {
        // A system ID that is not a URL throws MalformedURLException and gives null. Port, query
        // and fragment are not part of the local path.
        URL url = new URL(systemId);
        String host = url.getHost();
        String path = url.getPath();
        IPath hostPath = new Path(getDTDFolder()).append(host);
        IPath localDTDPath = hostPath.append(path);
        result = Util.getPluginOSPath(getPluginContext(), localDTDPath);
      } catch(MalformedURLException e) {
      }
      return result;
   }

   public Plugin getPluginContext() {
      return pluginContext;
   }
  
   public boolean hasPluginContext() {
      return getPluginContext() != null;
   }

   public boolean shouldUseInternetIfNotLocal() {
      return shouldUseInternetIfNotLocal;
   }

   public String getDTDFolder() {
      return dtdFolder;
   }
}
