/*
 * Holds the plugin's localized UI strings. When the class initializes, NLS fills each public
 * static String field from the messages properties bundle by matching the field name to a key of
 * the same name. The same bundle is also opened as a plain ResourceBundle, so getString can look
 * up keys that are known only as strings at run time. Other classes read the fields directly;
 * JavaVMUtility, for example, takes its dialog titles, dialog messages and a default attribute
 * value from here.
 */
package com.privavik.eclipse.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * One base name feeds both ResourceBundle.getBundle and initializeMessages, so the fields and
	 * getString read the same properties file.
	 */
	private static final String BUNDLE_NAME = "com.privavik.eclipse.core.messages"; //$NON-NLS-1$
	/**
	 * Static fields initialize in textual order, so this bundle is loaded before the static block
	 * below runs. A missing bundle throws MissingResourceException and fails initialization of the
	 * whole class.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	  /**
	   * Each public static String is assigned by initializeMessages from the bundle entry whose
	   * key is exactly the field's name. If a field is renamed without renaming its key, or the
	   * reverse, the field no longer gets that text.
	   */
	  public static String ClasspathFieldEditor_filternames_newjarzip_1 ;
	  public static String ClasspathFieldEditor_filternames_newjarzip_2 ;
	  public static String ClasspathFieldEditor_label_default_adddir ;
	  public static String ClasspathFieldEditor_label_default_addjarzip ;
	  public static String CommonCoreConstant_title_java_app_launcher_name ;
	  public static String DialogFieldUtil_button_add_label ;
	  public static String DialogFieldUtil_button_browse_label ;
	  public static String DialogFieldUtil_button_down_label ;
	  public static String DialogFieldUtil_button_edit_label ;
	  public static String DialogFieldUtil_button_remove_label ;
	  public static String DialogFieldUtil_button_up_label ;
	  public static String EditorUtil_dialog_invalid_input_message ;
	  public static String EditorUtil_dialog_invalid_input_title ;
	  public static String EditorUtil_editor_conflicting_exception_message ;
	  public static String EditorUtil_editor_open_exception_message ;
	  public static String EditorUtil_editor_unsupported_exception_message ;
	  public static String FileCreateUtil_dialog_core_exception_title ;
	  public static String FileCreateUtil_dialog_get_newfile_error_message ;
	  public static String FileCreateUtil_dialog_get_newfile_error_title ;
	  public static String FileCreateUtil_dialog_open_in_editor_title ;
	  public static String FileCreateUtil_taskname_creating_file ;
	  public static String FileFolderDialogFieldHelper_error_file_name_blank ;
	  public static String FileFolderDialogFieldHelper_error_file_not_exist ;
	  public static String FileFolderDialogFieldHelper_error_folder_not_exist ;
	  public static String FileFolderDialogFieldHelper_error_folder_path_invalid ;
	  public static String JavaMetaUtils_dialog_warning_message ;
	  public static String JavaMetaUtils_dialog_warning_title ;
	  public static String JavaMetaUtils_message_project_compliance ;
	  public static String JavaMetaUtils_warning_default_package ;
	  public static String JavaVMUtility_dialog_jdk_doesnt_exist_message ;
	  public static String JavaVMUtility_dialog_jdk_doesnt_exist_title ;
	  public static String JavaVMUtility_dialog_jdk_not_jre_message ;
	  public static String JavaVMUtility_dialog_jdk_not_jre_title ;
	  public static String JavaVMUtility_launchconfig_default_server_type_id_attr ;
	  public static String JDOMUtil_message_file_not_found ;
	  public static String LibraryFieldEditor_filternames_allfiles ;
	  public static String LibraryFieldEditor_filternames_alljar_allzip ;
	  public static String LibraryFieldEditor_filternames_tld ;
	  public static String LibraryFieldEditor_label_default_addjarzip ;
	  public static String LibraryFieldEditor_label_default_addtld ;
	  /**
	   * The field is spelled labe_default_movedown, so the properties key must use the same
	   * spelling for the value to bind.
	   */
	  public static String ListButtonDetails_labe_default_movedown ;
	  public static String ListButtonDetails_label_default_remove ;
	  public static String ListButtonDetails_label_default_add_1 ;
	  public static String ListButtonDetails_label_default_add_2 ;
	  public static String ListButtonDetails_label_default_moveup ;
	  public static String ListFieldEditor_dialog_parameter_input_message ;
	  public static String ListFieldEditor_dialog_parameter_input_title ;
	  public static String MELibraryFieldEditor_dialog_browse_jar_title ;
	  public static String MELibraryFieldEditor_dialog_invalidfile_message ;
	  public static String MELibraryFieldEditor_dialog_invalidfile_title ;
	  public static String MELibraryFieldEditor_button_add_label ;
	  public static String MELibraryFieldEditor_button_down_label ;
	  public static String MELibraryFieldEditor_button_edit_label ;
	  public static String MELibraryFieldEditor_button_remove_label ;
	  public static String MELibraryFieldEditor_button_up_label ;
	  public static String MELibraryWizardPage_description ;
	  public static String MELibraryWizardPage_error_selection_onlyone ;
	  public static String MELibraryWizardPage_error_selection_zero ;
	  public static String MELibraryWizardPage_list_library_selector_label ;
	  public static String MELibraryWizardPage_title ;
	  public static String ModuleUserLibListLabelProvider_label_myeclipse_library ;
	  public static String ModuleUserLibListLabelProvider_label_noname_library ;
	  public static String ModuleUserLibListLabelProvider_label_user_library ;
	  public static String PathFieldEditor_label_default_dir ;
	  public static String SrcPackageDialogFieldHelper_button_new_srcfolder_label ;
	  public static String SrcPackageDialogFieldHelper_button_newpackage_label ;
	  public static String SrcPackageDialogFieldHelper_button_package_label ;
	  public static String SrcPackageDialogFieldHelper_combo_srcfolder_label ;
	  public static String SrcPackageDialogFieldHelper_dialog_package_selection_message ;
	  public static String SrcPackageDialogFieldHelper_dialog_package_selection_title ;
	  public static String SrcPackageDialogFieldHelper_error_package_doesnotexist ;
	  public static String SrcPackageDialogFieldHelper_label_java_package ;
	  public static String SrcPackageDialogFieldHelper_warning_empty_package ;
	  public static String TBDWizardPage_label ;
	  public static String UIUtil_error_only_file_selection ;
	  public static String UIUtil_error_only_one_element_selection ;
      /**
       * These fields are bound by the same name-to-key rule as the ones above; only the
       * indentation differs.
       */
      public static String JarDeploymentFilteringDialog_title ;
      public static String JarDeploymentFilteringDialog_no_jar ;
      public static String JarDeploymentFilteringDialog_jar_label ;
      public static String JarDeploymentFilteringDialog_directions ;

  /**
   * Keys are case-sensitive, so the properties entries for these upper-case fields must match the
   * upper-case names exactly.
   */
  public static String XFIRE_CORE_LIBRARIES;
  public static String XFIRE_JAXB2_LIBRARIES;
  public static String XFIRE_JAXB1_LIBRARIES;
  public static String XFIRE_XMLBEANS_LIBRARIES;
  public static String XFIRE_HTTP_CLIENT_LIBRARIES;
  public static String XFIRE_SECURITY_LIBRARIES;
  public static String XFIRE_MISC_LIBRARIES;
  public static String SPRING12_AOP_LIBRARIES;
  public static String SPRING12_CORE_LIBRARIES;
  public static String SPRING12_DAO_LIBRARIES;
  public static String SPRING12_DAO_HIBERNATE2_LIBRARIES;
  public static String SPRING12_REMOTING_LIBRARIES;
  public static String SPRING12_SUPPORT_LIBRARIES;
  public static String SPRING12_TESTING_LIBRARIES;
  public static String SPRING12_WEB_LIBRARIES;
  public static String SPRING20_AOP_LIBRARIES;
  public static String SPRING20_CORE_LIBRARIES;
  public static String SPRING20_DAO_LIBRARIES;
  public static String SPRING20_DAO_HIBERNATE2_LIBRARIES;
  public static String SPRING20_J2EE_LIBRARIES;
  public static String SPRING20_REMOTING_LIBRARIES;
  public static String SPRING20_SUPPORT_LIBRARIES;
  public static String SPRING20_TESTING_LIBRARIES;
  public static String SPRING20_WEB_LIBRARIES;
  public static String HIBERNATE_TOOLS;
  public static String HIBERNATE3_2_EM_LIBRARIES;
  public static String HIBERNATE3_CORE_LIBRARIES;
  public static String HIBERNATE3_EXTRAS_LIBRARIES;
  public static String HIBERNATE3_1_CORE_LIBRARIES;
  public static String HIBERNATE3_1_EXTRAS_LIBRARIES;
  public static String HIBERNATE3_2_CORE_LIBRARIES;
  public static String HIBERNATE3_2_EXTRAS_LIBRARIES;
  public static String HIBERNATE2_1_CORE_LIBRARIES;
  public static String HIBERNATE2_1_EXTRAS_LIBRARIES;
  public static String FACELETS1_LIBRARY;
  public static String TOPLINK_ESSENTIALS;
  public static String JSF_RI_1_1_01_LIBRARIES;
  public static String MyFaces_1_1_LIBRARIES;
  public static String OPENJPA;
  public static String ProLicenseSafeModeWizardPage_description;
  public static String ProLicenseSafeModeWizardPage_title;
  public static String ProLicenseSafeModeComposite_description;
 

	/**
	 * Only static access is meant. NLS binds static fields, so an instance would carry nothing of
	 * its own.
	 */
	private Messages() {
	}

	/**
	 * Holds the Class passed to initializeMessages. As a static field with no initializer it is
	 * still null when the static block runs, so the block loads this same class by name and stores
	 * it.
	 */
	static Class messagesClass;

	static {
		Class c = messagesClass;
		if (c == null) {
			try {
				c = Class.forName("com.privavik.eclipse.core.Messages"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				// A static initializer cannot throw a checked exception, so the lookup failure is
				// rethrown as NoClassDefFoundError.
				throw new NoClassDefFoundError(e.getMessage());
			}
			messagesClass = c;
		}
		// Binds the bundle values onto the public static fields of c; until this line runs, those
		// fields are null.
		initializeMessages(BUNDLE_NAME, c);
	}

	/**
	 * Strips one leading '%' before the lookup, so "%title" looks up "title". A missing key
	 * returns the key without its '%' instead of throwing, so a caller cannot tell a missing entry
	 * from one whose value equals its key.
	 */
	public static String getString(String key) {
		try {
			if (key.startsWith("%"))  //$NON-NLS-1$
				key = key.substring(1);
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

}
