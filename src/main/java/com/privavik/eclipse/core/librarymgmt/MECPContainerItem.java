package com.privavik.eclipse.core.librarymgmt;

import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.ClasspathAttribute;
import org.eclipse.jdt.internal.core.ClasspathEntry;
import org.eclipse.jdt.ui.JavaUI;

/**
 * One library of an ME classpath container: a library path, with an optional source path, javadoc
 * URL and list of excluded server ids. It converts between the text form parsed below, JDT
 * classpath entries, and back.
 */
public class MECPContainerItem {
   
   private final static boolean DEBUG = false;
   
   
   /**
    * Server Excludes attribute name
    *
    * used in the persisted classpath entry xml as
    *  <classpathentry kind="lib" path="foo">
    *     ...
    *     <attribute name="deploy-excludes" value="serverId1,serverId2,..."/>
    *     ...
    *  </classpathentry>
    *  when the value is missing or empty, 
    *  no server exclude behavior is expected
    */    
   public final static String ME_SERVER_DEPLOY_EXCLUDES_ATTR = "deploy-excludes";

   
   /**
    * Server Includes attribute name
    *
    * used in the persisted classpath entry xml as
    *  <classpathentry kind="lib" path="foo">
    *     ...
    *     <attribute name="deploy-includes" value="serverId1,serverId2,..."/>
    *     ...
    *  </classpathentry>
    */    
   public final static String ME_SERVER_DEPLOY_INCLUDES_ATTR = "deploy-includes";

   /**
    * This method scans the input classpath entry for a server excludes attribute
    * 
    * @param inputClasspathEntry
    * @return true if the excludes attribute is found with a non-null value
    */
   public static boolean scanForServerDeploymentExcludes(IClasspathEntry inputClasspathEntry) {
      
      // A null entry counts as having no excludes.
      if (inputClasspathEntry == null)
         return false;
      
      boolean foundExcludeServerIds = false;
      
      {
         IClasspathAttribute[] enumeratedAttributes = null;
         {
            enumeratedAttributes = inputClasspathEntry.getExtraAttributes();
         }
         for (int iAttributes = 0; 
              enumeratedAttributes!= null && iAttributes < enumeratedAttributes.length; 
              iAttributes++) {
            
            IClasspathAttribute currentAttribute = enumeratedAttributes[iAttributes];
            
            if (currentAttribute != null) {
                              
               // Only the first attribute with this name is considered. Only a null value counts
               // as missing here, so an empty value still returns true, unlike fromClasspathEntry.
               if (ME_SERVER_DEPLOY_EXCLUDES_ATTR.equals(currentAttribute.getName())) {
            
                  // note, a missing value for key 
                  // implies no server excludes
                  foundExcludeServerIds = currentAttribute.getValue() != null;
                  
                  // break from the loop
                  break;
                  
               }
         
            }               
         }         
      }
      
      return foundExcludeServerIds;
      
   }
   
   /** 
    * always returns a non null MECPContainerItem array by parsing
    * the incoming ';' separated classpath entries
    *
    * examples of entries,
    * 
    * c:/foo/bar/goo.jar
    * 
    * c:/foo/bar/goo.jar(src=d:/bar x3y.jar,javadoc=file:/e:/xyz/foo.zip)
    * 
    * c:/foo/bar/goo.jar(src=d:/Program Files/apache.zip,deploy-excludes=Tomcat,Jetty)
    * 
    * entries that can't be parsed are left out
    * 
    * @param multiItemString
    * @return Always returns a valid array
    */
   public static MECPContainerItem[] parseMultiItemString(String multiItemString) {
      
      if (Util.isNullOrEmpty(multiItemString))
         return new MECPContainerItem[0];
      
      {
         multiItemString = multiItemString.trim();
      }
      
      // StringTokenizer skips empty tokens, so ";;" yields no entries. A ';' inside a path or
      // attribute value would split the entry in two.
      StringTokenizer semiColonTokenizer = new StringTokenizer(multiItemString, ";");
      
      // Capacity is only a hint. Unparseable entries are dropped, so the result can be shorter
      // than the token count.
      List entries = new ArrayList(semiColonTokenizer.countTokens());
      
      while (semiColonTokenizer.hasMoreTokens()) {
         
         MECPContainerItem resolvedContainerItem = MECPContainerItem.parseItemString(semiColonTokenizer.nextToken());
         
         if (resolvedContainerItem != null)
            entries.add(resolvedContainerItem);
      }
      
      MECPContainerItem resolvedMultiItems[] = new MECPContainerItem[entries.size()];
      
      {
         entries.toArray(resolvedMultiItems);
      }
      
      // this never returns null
      return resolvedMultiItems;

   }
      
   /**
    * returns null when the input parameter is null or empty,
    * or when no library path is present
    * 
    * For a valid classpath entry in text form, reads the library path
    * and the optional src, javadoc and deploy-excludes attributes
    * 
    * @param itemString
    * @return the parsed item, or null
    */
   public static MECPContainerItem parseItemString(String itemString) {
      
      if (Util.isNullOrEmpty(itemString))
         return null;
      
      {
         itemString = itemString.trim();
      }
      
      int closeParenIndex, openParenIndex;
      
      boolean parensFound;
      
      {
         closeParenIndex = openParenIndex = 0;
      
         // set to true if an attribute paren is found
         parensFound = false;
      }
      
      {
         
         // The markers are tried in the order src, javadoc, deploy-excludes. The first one found
         // marks where the library path ends.
         openParenIndex = itemString.indexOf("(src=");
         

         // A marker at index 0 is not taken, because no library path would precede it. The whole
         // string then becomes the library path.
         if (openParenIndex > 0) {
            parensFound = true;
         }
         
         if (!parensFound) {
            
            openParenIndex = itemString.indexOf("(javadoc=");
            
            if (openParenIndex > 0) {
               parensFound = true;
            }
               
         }
         
         if (!parensFound) {
            
            openParenIndex = itemString.indexOf("(deploy-excludes=");
            
            if (openParenIndex > 0) {
               parensFound = true;
            }
               
         }
         
         if (parensFound) {
            
            // Here closeParenIndex is the index of the '('. For "c:/a.jar(src=s.zip)" it is 8, so
            // the library path is "c:/a.jar".
            closeParenIndex = openParenIndex;
            
         } else {
            // without attribute parens the whole string is the library path
            closeParenIndex = itemString.length();
         }
      }
      
      String libraryPath = itemString.substring(0, closeParenIndex).trim();
      
      {
         // an entry without a library path is skipped
         if (Util.isNullOrEmpty(libraryPath))
            return null;
      }
      
      MECPContainerItem containerItem = new MECPContainerItem();
      
      containerItem.setLibraryPath(libraryPath);
      
      if (!parensFound)
         return containerItem;
      
      // the text inside the parens holds the src, javadoc and deploy-excludes info
      String rawSourceAndJavadocEntries;
      
      {
         // Drops the '(' and the final character, which is taken to be ')'. For
         // "c:/a.jar(src=s.zip)" this leaves "src=s.zip".
         rawSourceAndJavadocEntries = itemString.substring(closeParenIndex + 1, itemString.length() - 1);
      }
      
      {
         openParenIndex = 0;
         closeParenIndex = 0;
      }
      
      int jdocIndex, serverExclIndex;
      
      boolean hasJdocAttr, hasSrcAttr, hasServerExclAttr;
      
      {
         jdocIndex            = rawSourceAndJavadocEntries.indexOf("javadoc=");
         
         hasJdocAttr          = jdocIndex > -1;
         
         serverExclIndex      = rawSourceAndJavadocEntries.indexOf("deploy-excludes=");
         
         hasServerExclAttr    = serverExclIndex > -1;
         
         hasSrcAttr           = rawSourceAndJavadocEntries.indexOf("src=") > -1;      
      }
      
      {
         
         // The src value runs from index 4 to one character before the next attribute, which skips
         // the separator. For "src=s.zip,javadoc=file:/d", jdocIndex is 10, so substring(4, 9) is
         // "s.zip".
         if (hasSrcAttr) {
            
            // srcPath is always first, if available
            if (hasJdocAttr)
               closeParenIndex = jdocIndex - 1;
            else {
               // if jdoc is not present, server excludes
               // follow the src path
               
               if (hasServerExclAttr)
                  closeParenIndex = serverExclIndex - 1;
               else
                  closeParenIndex = rawSourceAndJavadocEntries.length(); 
            }   
            
            // skip "src="
            openParenIndex = 4;
            
            String srcPathComponents
               = rawSourceAndJavadocEntries.substring(openParenIndex, closeParenIndex);
            
            if (!PlatformUtil.isNullOrEmpty(srcPathComponents)) {
               //add src
               containerItem.setSrcPath(srcPathComponents);
               
            }
               
         }
         
      }
      
      {
         
            // Javadoc text that is not a well-formed URL is turned into null by setJavadocPath, so
            // the item ends up with no javadoc path.
            if (hasJdocAttr) {
               
               if (hasServerExclAttr)
                  closeParenIndex = serverExclIndex - 1;
               else
                  closeParenIndex = rawSourceAndJavadocEntries.length();

            openParenIndex = jdocIndex + "javadoc=".length();
            
            String javadocUri 
               =  rawSourceAndJavadocEntries.substring(openParenIndex, closeParenIndex);
            
            if (!PlatformUtil.isNullOrEmpty(javadocUri)) {
               //add jdoc              
               containerItem.setJavadocPath(javadocUri);
               
            }  
         }
                  
      }
      
      {
      
         
         // The excludes value is split on ',' by parserServerIds, so its ids cannot themselves
         // hold a comma.
         if (hasServerExclAttr) {
            
            // note, server excludes is the last attribute for entry
            // so closeParenIndex is ignored.
            openParenIndex = serverExclIndex + "deploy-excludes=".length();
            
            String serverIDs
               = rawSourceAndJavadocEntries.substring(openParenIndex);
            
            if (!PlatformUtil.isNullOrEmpty(serverIDs)) {
               //add excluded servers
               containerItem.setServerDeploymentExcludes(serverIDs);
               
            }  
         }
                  
      }
      
      return containerItem;
      
   }
   
   /**
    * Splits comma-separated server ids.
    *
    * This method does not do any validation on the ids.
    * 
    * @param serverIdsString
    * @return String[], or null if the incoming string is null or empty.
    */
   static public String[] parserServerIds(String serverIdsString) {
      
      if (PlatformUtil.isNullOrEmpty(serverIdsString))
         return null;
      
      // Empty tokens are skipped and ids are not trimmed. "a,,b" gives {"a","b"}, "a, b" gives
      // {"a"," b"}, and "," gives an empty array rather than null.
      StringTokenizer commaTokenizer = new StringTokenizer(serverIdsString, ",");
      
      List serverIdsList = new ArrayList();
      
      while (commaTokenizer.hasMoreTokens()) {
         serverIdsList.add(commaTokenizer.nextToken());
      }
      
      String resolvedServerIds[] = new String[serverIdsList.size()];
      
      serverIdsList.toArray(resolvedServerIds);
      
      return resolvedServerIds;
            
   }
   
   /**
    * Returns null for anything other than a binary library entry. inputClasspathVar may be null or
    * empty, in which case the path is kept absolute.
    */
   static public MECPContainerItem fromClasspathEntry(IClasspathEntry inputClasspathEntry, String inputClasspathVar) {
      
      // only binary library entries are handled
      if (inputClasspathEntry.getEntryKind() != IClasspathEntry.CPE_LIBRARY)
         return null;
      
      if (inputClasspathEntry.getContentKind() != IPackageFragmentRoot.K_BINARY)
         return null;
      
      MECPContainerItem containerItem = new MECPContainerItem();
          
      IPath libPath = inputClasspathEntry.getPath();
      
      // if the library lies below the classpath variable's value,
      // express its path relative to the variable
      
      {
         
         IPath classpathVarMapValue = null;
         
         if (!Util.isNullOrEmpty(inputClasspathVar)) {
            
            classpathVarMapValue = ClasspathUtil.getClasspathVariableValue(inputClasspathVar);
               
         }
         
         if (classpathVarMapValue != null) {
            
            // Example: with the variable JARS set to c:/lib, the path c:/lib/x/a.jar is stored as
            // JARS/x/a.jar.
            if (classpathVarMapValue.isPrefixOf(libPath)) {
               
               IPath remainder = libPath.removeFirstSegments(classpathVarMapValue.segmentCount());
               
               libPath = new Path(inputClasspathVar).append(remainder);
               
            }
            
         }
      }

      containerItem.setLibraryPath(libPath); 
      
      {
         URL libJavadocUrl = JavaUI.getLibraryJavadocLocation(inputClasspathEntry);
      
         {
            containerItem.setJavadocPath(libJavadocUrl != null ? libJavadocUrl.toString() : null);
         }
         
      }
      
      {
         IPath srcAttachmentPath = inputClasspathEntry.getSourceAttachmentPath();
         
         if (srcAttachmentPath != null && !Util.isNullOrEmpty(inputClasspathVar)) {
            
            srcAttachmentPath = compress(srcAttachmentPath, inputClasspathVar);
            
         }
                  
         {
         	containerItem.setSrcPath(srcAttachmentPath);
         }
      }
            
      {
         
         // check whether a server deploy excludes attribute exists
         
         IClasspathAttribute[] enumeratedAttributes = inputClasspathEntry.getExtraAttributes();
         
         for (int iAttributes = 0; 
              enumeratedAttributes!= null && iAttributes < enumeratedAttributes.length; 
              iAttributes++) {
            
            IClasspathAttribute currentAttribute = enumeratedAttributes[iAttributes];
            
            if (currentAttribute != null) {
                              
               if (ME_SERVER_DEPLOY_EXCLUDES_ATTR.equals(currentAttribute.getName())) {
            
                  // note, a missing value or empty string value for key 
                  // implies no server excludes
                  String excludedServerIds = currentAttribute.getValue();
                  
                  // An empty value is turned into null so that it yields no excludes rather than
                  // an empty list.
                  if (PlatformUtil.isNullOrEmpty(excludedServerIds))
                     excludedServerIds = null; 
                  
                  containerItem.setServerDeploymentExcludes(excludedServerIds);
                  
                  // break from the loop
                  break;
                  
               }
         
            }               
         }  
     }
      
      return containerItem;
      
   }
   
   /**
    * Rewrites inputPath relative to the named classpath variable. The path is returned unchanged
    * when the variable is undefined or the path does not lie below its value.
    */
   protected static IPath compress(
         
         IPath inputPath,
         
         String inputClasspathVar) {
      
      IPath classpathVar = JavaCore.getClasspathVariable(inputClasspathVar);
      
      if (classpathVar == null)
         return inputPath;
      
      // if it is not relative to the var
      // leave it as is.
      if (!classpathVar.isPrefixOf(inputPath))
         return inputPath;
      
      IPath result = inputPath.removeFirstSegments(classpathVar.segmentCount());
  
      result = new Path(inputClasspathVar).append(result);
      
      return result;

   }
   
   /**
    * Builds a library classpath entry for this item, resolving a leading
    * classpath variable segment of the library path.
    * 
    * @return IClasspathEntry
    */
   public IClasspathEntry asClasspathEntry() {
      
      
      // Requires a library path. When its first segment names a defined classpath variable, that
      // segment is replaced by the variable's value and the variable is recorded in classpathVar.
      // For example, JARS/x/a.jar becomes c:/lib/x/a.jar when JARS is c:/lib.
      IPath resolvedPath = getLibraryPath();
      
      {
         String firstSegment = resolvedPath.segment(0);
         
         IPath testPath = JavaCore.getClasspathVariable(firstSegment);
         
         if (testPath != null) {
            
            classpathVar = firstSegment;
            
            resolvedPath = testPath.append(resolvedPath.removeFirstSegments(1));
            
         }

      }
      
      // A leading classpath variable of the source path, as fromClasspathEntry writes it, is
      // resolved the same way.
      IPath resolvedSrcPath = JavaCore.getResolvedVariablePath(getSrcPath());
      
      if (resolvedSrcPath == null)
         resolvedSrcPath = getSrcPath();
      
      ClasspathAttribute javadocURLAttribute = null;
      
      if (hasJavadocPath()) {
         
         javadocURLAttribute =
                  new ClasspathAttribute(IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME, getJavadocPath().toString());                              
                  
      }
             
      // This attribute is always attached, with "" when there are no excludes. fromClasspathEntry
      // reads that empty value back as no excludes.
      ClasspathAttribute serverExcludesAttribute = 
         new ClasspathAttribute(ME_SERVER_DEPLOY_EXCLUDES_ATTR, 
                                      getServerDeploymentExcludesString());
      
      // Passes no source attachment root and no access rules, and marks the entry as not exported.
      IClasspathEntry classpathEntry 
         = JavaCore.newLibraryEntry(resolvedPath,
                                    resolvedSrcPath,
                                    null,      
                                    ClasspathEntry.NO_ACCESS_RULES,                                                                                                         
                                    (javadocURLAttribute != null)?                                             
                                             new IClasspathAttribute[] { javadocURLAttribute, serverExcludesAttribute }:
                                             new IClasspathAttribute[] { serverExcludesAttribute },
                                    false);    
      
     return classpathEntry;                                                                                                                           
   }
 
   /**
    * Builds the text form read by parseItemString. Returns "" when there is no library path.
    */
   public String asClasspathString() {
      
      
      if (!hasLibraryPath()) {
         
         return "";
         
      }
      
      StringBuffer classpathStringBuffer = new StringBuffer(250);
      
      String library = getLibraryPath().toString();
      
      classpathStringBuffer.append(library);
      
      boolean hasJavadocOrSrc = false;
      
      // The parens are written whenever any attribute is present, including excludes alone.
      if (hasSrcPath() || hasJavadocPath() || hasServerDeploymentExcludes())
         hasJavadocOrSrc = true;
      
      if (hasJavadocOrSrc)
         classpathStringBuffer.append("(");
      
      if (hasSrcPath()) {
         String srcPath = getSrcPath().toString(); 
         
         classpathStringBuffer.append("src=").append(srcPath);
         
         if (hasJavadocPath()) {
            
            classpathStringBuffer.append(",");
         }
       
      }
      
      if (hasJavadocPath()) {
         
         String jdocPath = getJavadocPath().toString();
         
         classpathStringBuffer.append("javadoc=").append(jdocPath);
         
      }
      
      if (hasServerDeploymentExcludes()) {
         
          String excludedIds[] = getServerDeploymentExcludes();

          if (!PlatformUtil.isNullOrEmpty(excludedIds)) {
             
             if (hasSrcPath() || hasJavadocPath())
                classpathStringBuffer.append(",");
             classpathStringBuffer.append(ME_SERVER_DEPLOY_EXCLUDES_ATTR);
             classpathStringBuffer.append("=");
                    
             for (int i = 0; i < excludedIds.length; i++) {
                classpathStringBuffer.append(excludedIds[i]);
                // Puts a comma between ids but not after the last, so {"Tomcat","Jetty"} becomes
                // "Tomcat,Jetty".
                if ((i < excludedIds.length - 1) && excludedIds.length > 1 )
                   classpathStringBuffer.append(",");                   
             }  
          }
      }

      if (hasJavadocOrSrc)
         classpathStringBuffer.append(")");
      
      return classpathStringBuffer.toString();
      
   }
   
   
   public URL getJavadocPath() {
      return javadocPath;
   }

   /**
    * A null, empty or malformed string clears any previous javadoc path, instead of leaving it as
    * it was.
    */
   public void setJavadocPath(String inputJavadocPath) {
      
      // set default null for badly formed string or null string
      URL javadocResult = null;
         
      if (!Util.isNullOrEmpty(inputJavadocPath)) {
            // get rid of spaces
            inputJavadocPath = inputJavadocPath.trim();
            try {
               // java.net.URL needs a protocol the JVM knows, such as file: or http:. A bare drive
               // path is rejected.
               javadocResult = new URL(inputJavadocPath);
            } catch (MalformedURLException urlFormatException) {
               javadocResult = null;
            }
      }         

      setJavadocPath(javadocResult);
   }
   
   public void setJavadocPath(URL inputJavadocPath) {
      this.javadocPath = inputJavadocPath;
   }
   
   /**
    * @return false If the path is null
    * @see IPath
    */
   public boolean hasJavadocPath() {
      
      if (getJavadocPath() != null)
         return true;
      
      return false;
      
   }

   public IPath getLibraryPath() {
      return libraryPath;
   }
   
   /**
    * A null or empty string clears the library path. After that, asClasspathString returns "" and
    * asClasspathEntry cannot be used.
    */
   public void setLibraryPath(String inputLibraryPath) {
      
      IPath libraryPath = null;
         
      if (!Util.isNullOrEmpty(inputLibraryPath)) {
         
         inputLibraryPath = inputLibraryPath.trim();
         
         libraryPath = new Path(inputLibraryPath);         
            
      }
      
      
      setLibraryPath(libraryPath);
            
   }
   
   public void setLibraryPath(IPath inputLibraryPath) {
      this.libraryPath = inputLibraryPath;
   }
   
   /**
    * @return false If the path is null
    * @see IPath
    */
   public boolean hasLibraryPath() {
      
      if (getLibraryPath() != null)
         return true;
      
      return false;
      
   }

   public IPath getSrcPath() {
      return srcPath;
   }
   
   /**
    * A null or empty string clears the source path.
    */
   public void setSrcPath(String inputSrcPath) {
      
      IPath srcPath = null;
         
      if (!Util.isNullOrEmpty(inputSrcPath)) {
         
         inputSrcPath = inputSrcPath.trim();
         
         srcPath = new Path(inputSrcPath);         
            
      }
      
      
      setSrcPath(srcPath);
            
   }
   
   public void setSrcPath(IPath inputSrcPath) {
      
      this.srcPath = inputSrcPath;
      
   }

   /**
    * @return false If the path is null
    * @see IPath
    */
   public boolean hasSrcPath() {
      if (getSrcPath() != null)
         return true;
      
      return false;
      
   }

   private IPath libraryPath;

   /**
    * Set only by asClasspathEntry, when the library path starts with a defined classpath variable.
    */
   private String classpathVar;

   private IPath srcPath;

   private URL javadocPath;
   
   private String serverDeploymentExcludes[];

   
   public String getClasspathVar() {
      return classpathVar;
   }
   
   /**
    * @return false If the classpath var is null or empty
    */
   public boolean hasClasspathVar() {
                 
      return !Util.isNullOrEmpty(getClasspathVar());
      
   }
   
   /**
    * May be null or empty
    * 
    * @return String[], or null if no excludes are given
    */
   public String[] getServerDeploymentExcludes() {
      return serverDeploymentExcludes;
   }
   
   /**
    * Returns "" when there are no excludes. Otherwise the ids are joined with ',', the same form
    * that parserServerIds splits.
    */
   public String getServerDeploymentExcludesString() {
               
      if (!hasServerDeploymentExcludes())
         return "";
      
      StringBuffer excludes = new StringBuffer();
      
      String ids[] = getServerDeploymentExcludes();
      
      for (int i = 0; i < ids.length; i++) {
         String id = ids[i];
         excludes.append(id);
         if (i < ids.length - 1)
            excludes.append(",");            
      }
      
      return excludes.toString();

   }
   
   public void setServerDeploymentExcludes(String[] inputExcludedServer) {
      this.serverDeploymentExcludes = inputExcludedServer;
   }
   
   /**
    * A null or empty string sets the excludes to null.
    */
   public void setServerDeploymentExcludes(String excludesString) {
      
      String excludeIdentifiers[] = 
         parserServerIds(excludesString);
      
      setServerDeploymentExcludes(excludeIdentifiers);
      
   }
   
   public boolean hasServerDeploymentExcludes() {
      
      return !PlatformUtil.isNullOrEmpty(getServerDeploymentExcludes());
      
   }
   
   /**
    * Matching is exact and case-sensitive. A null or empty id is never excluded.
    */
   public boolean excludesServerId(String serverId) {
   
      if (!hasServerDeploymentExcludes()) return false;
      
      if (PlatformUtil.isNullOrEmpty(serverId)) return false;
      
      String excludeIdentifiers[] = getServerDeploymentExcludes();
      
      for (int i = 0; i < excludeIdentifiers.length; i++) {
         if (serverId.equals(excludeIdentifiers[i]))
            return true;
      }
      
      return false;
      
   }
  


   /**
    * Manual check of the parser on sample strings. Only the last parsed item is printed.
    */
   public static void main(String[] args) {

      String first = "c:/foo/bar/goo.jar";
      
      String second = "c:/foo/bar/goo.jar(src=d:/bar x3y.jar javadoc=e:\\xyz\\foo.zip";
      
      String third = "c:/foo/bar /(goo)(src).jar(javadoc=e:\\xyz\\foo.zip";

      String fourth = "c:/foo/bar /(goo)(src).jar";
      
      MECPContainerItem firstItem = MECPContainerItem.parseItemString(first);
      
      MECPContainerItem lastItem = MECPContainerItem.parseItemString(second);
      
      lastItem = MECPContainerItem.parseItemString(third);
      
      lastItem = MECPContainerItem.parseItemString(fourth);

      
      MECPContainerItem[] items = MECPContainerItem.parseMultiItemString(first + ";" + second + ";" + third + ";" + fourth);
      
      System.out.println(lastItem);
      
   }

}
