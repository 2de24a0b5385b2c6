/*
 * Locates installed Java VMs through JavaRuntime, either the default install or one found by
 * install location or by name, and uses them to start a program directly or to build and save a
 * launch configuration. execute creates an in-memory working copy tagged with the server type,
 * temporary and shutdown attributes, gives a VMRunnerConfiguration to the VM's runner, and returns
 * the resulting Launch. showInDebugger then registers that launch with the launch manager.
 * createLaunchConfiguration instead writes the main type, VM, classpath, working directory and
 * argument attributes and saves the copy, merging classpath entries through setupLaunchClasspath
 * and quoting arguments through stringArrayToString. getLaunchByServerId later finds a running
 * launch by the server type attribute that both builders set, and terminate stops it.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.jface.dialogs.MessageDialog;

public final class JavaVMUtility
{
	/**
	 * Attribute keys written by execute and createLaunchConfiguration and read back by
	 * getLaunchByServerId. The two flag attributes are stored as the strings "true" or "false",
	 * not as booleans.
	 */
	public static final String SERVER_TYPE_ID_ATTR = "SERVER_TYPE_ID";
	public static final String SERVER_TYPE_NAME_ATTR = "SERVER_TYPE_NAME";
	public static final String LAUNCH_IS_TEMPORARY = "LAUNCH_IS_TEMPORARY";
	public static final String LAUNCH_IS_SHUTDOWN = "LAUNCH_IS_SHUTDOWN";
	
	/**
	 * Retrieves the default VMInstall for Eclipse.
	 * 
	 * @return default VMInstall
	 */
	public static IVMInstall getVMInstall()
	{
		return JavaRuntime.getDefaultVMInstall();
	}
	
	/**
	 * Retrieves the vm install based on its root location.
	 * 
	 * @return VMInstall at the given location, or null if none matches
	 */
	public static IVMInstall getVMInstall( File location )
	{
		// Scans every VM of every install type and returns the first whose install location equals
		// the given file. File.equals compares abstract paths, so two different spellings of one
		// directory do not match.
		IVMInstallType[] types = JavaRuntime.getVMInstallTypes();
		
		for( int i = 0; i < types.length; i++ )
		{
			IVMInstall[] vms = types[ i ].getVMInstalls();
			
			for( int j = 0, length = vms.length; j < length; j++ )
			{
				if( location.equals( vms[ j ].getInstallLocation() ) )
				{
					return vms[ j ];
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Retrieves the vm install based on its name.
	 * 
	 * @return VMInstall with the given name, or null if none matches
	 */
	public static IVMInstall getVMInstall( String name )
	{
		// Same scan as the File overload but matching by name. Unlike that overload, a miss is
		// written to the workspace plugin log as a warning before null is returned.
		IVMInstallType[] types = JavaRuntime.getVMInstallTypes();
		
		for( int i = 0; i < types.length; i++ )
		{
			IVMInstall[] vms = types[ i ].getVMInstalls();
			
			for( int j = 0, length = vms.length; j < length; j++ )
			{
				if( name.equals( vms[ j ].getName() ) )
				{
					return vms[ j ];
				}
			}
		}
		
		// Issue warning in the log but return null
		ResourcesPlugin.getPlugin().getLog().log(
			new Status(
				IStatus.WARNING,
				ResourcesPlugin.getPlugin().getDescriptor().getUniqueIdentifier(),
				IStatus.WARNING,
				"EASIE CORE: VMInstall named '" + name + "' could not be found.",
				null ) );
		
		return null;
	}
	
	/**
	 * Retrieves the default location of the java VM.
	 * 
	 * @return location of the default VM
	 */
	public static File getVMInstallLocation()
	{
		// Returns null when no default VM is configured.
		return getVMInstall() != null ? getVMInstall().getInstallLocation() : null;
	}
	
	public static File getVMInstallLocation( String vmInstallName )
	{
		// An unknown name also leaves a warning in the log, through getVMInstall(String).
		IVMInstall vm = getVMInstall( vmInstallName );
		return vm != null ? vm.getInstallLocation() : null;
	}
	
	public static Launch execute(
		String mainClass,
		String classpath[],
		String vmParams[],
		String progParams[],
		String dir,
		IVMInstall vm,
		boolean runInDebugMode,
		String serverTypeId,
		ISourceLocator sourceLocator,
		boolean isShutdown ) throws CoreException
	{
		// A null vm falls back to the default install. If that is null too, no runner is made and
		// the method returns null.
		if( vm == null )
			vm = getVMInstall();
			
		ILaunchConfigurationType configType = null;
		ILaunchConfigurationType[] configTypes = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationTypes();
		
		// The remote Java application type is used here only to carry attributes and source
		// lookup. The process itself is started by the VM runner below; this configuration is
		// never launched.
		for( int i = 0; i < configTypes.length; i++ )
		{
			if( IJavaLaunchConfigurationConstants.ID_REMOTE_JAVA_APPLICATION.equals( configTypes[ i ].getIdentifier() ) )
			{
				configType = configTypes[ i ];
				break;
			}
		}
		// Created with no container and named after the server type id. It is never saved, which
		// is why it is flagged temporary. getLaunchByServerId skips launches whose shutdown flag
		// is "true".
		ILaunchConfigurationWorkingCopy tempConfig = configType.newInstance( null, serverTypeId );
		tempConfig.setAttribute( SERVER_TYPE_ID_ATTR, serverTypeId );
		tempConfig.setAttribute( LAUNCH_IS_TEMPORARY, "true" );
		tempConfig.setAttribute( LAUNCH_IS_SHUTDOWN, String.valueOf( isShutdown ) );
		
		Launch launch = null;
		
		if( vm != null )
		{
			// The runner mode follows runInDebugMode. A VM that offers no runner for that mode
			// leaves launch null.
			IVMRunner runner = vm.getVMRunner( runInDebugMode ? ILaunchManager.DEBUG_MODE : ILaunchManager.RUN_MODE );
	
			if( runner != null )
			{
				VMRunnerConfiguration runnerConfig = new VMRunnerConfiguration( mainClass, classpath );
	
				// VM Arguments
				if( vmParams != null )
					runnerConfig.setVMArguments( vmParams );
		
				// Program Arguments
				if( progParams != null )
					runnerConfig.setProgramArguments( progParams );
					
				if( dir != null )
					runnerConfig.setWorkingDirectory( dir );
				
				// A source lookup director gets its default source containers from this
				// configuration before the Launch is built with it.
				if( sourceLocator instanceof ISourceLookupDirector )
				{
					((ISourceLookupDirector)sourceLocator).initializeDefaults(tempConfig);
				}
		
				// run starts the process and attaches it to launch, and the null monitor means
				// there is no progress or cancellation. The launch is not added to the launch
				// manager here; callers use showInDebugger for that.
				launch = new Launch( tempConfig, runInDebugMode ? ILaunchManager.DEBUG_MODE : ILaunchManager.RUN_MODE, sourceLocator );
				runner.run( runnerConfig, launch, null );
			}
		}
		
		return launch;
	}
	
	public static ILaunchConfigurationWorkingCopy createLaunchConfiguration(
		String mainClass,
		String classpath[],
		String vmParams[],
		String progParams[],
		String dir,
		IVMInstall vm,
		boolean override,
		String serverTypeId,
		String serverTypeName,
		ISourceLocator sourceLocator ) throws CoreException
	{
		if( vm == null )
			vm = getVMInstall();
			
		// Looks the launch type up by its exact identifier, and the first match wins. Unlike
		// execute, the copy is named after serverTypeName, not the id.
		ILaunchConfigurationType configType = null;
		ILaunchConfigurationType[] configTypes = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationTypes();
		
		for( int i = 0; i < configTypes.length; i++ )
		{
			if( "com.privavik.eclipse.wdt.jsp.debug.localServer".equals( configTypes[ i ].getIdentifier() ) )
			{
				configType = configTypes[ i ];
				break;
			}
		}
		
		ILaunchConfigurationWorkingCopy tempConfig = configType.newInstance( null, serverTypeName );
	
		tempConfig.setAttribute( SERVER_TYPE_ID_ATTR, serverTypeId );
		tempConfig.setAttribute( SERVER_TYPE_NAME_ATTR, serverTypeName );
		// Marked non-temporary, unlike in execute, because this copy is written by doSave at the
		// end.
		tempConfig.setAttribute( LAUNCH_IS_TEMPORARY, "false" );
	
		if( mainClass != null )
			tempConfig.setAttribute( IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, mainClass );
		
		// The VM name and install-type id together let the launching framework resolve the same VM
		// later. With no vm at all, both attributes stay unset.
		if( vm != null )
		{
			tempConfig.setAttribute( IJavaLaunchConfigurationConstants.ATTR_VM_INSTALL_NAME, vm.getName() );
			tempConfig.setAttribute( IJavaLaunchConfigurationConstants.ATTR_VM_INSTALL_TYPE, vm.getVMInstallType().getId() );
		}
		
		//Classpath - new entries, then previous entries
		setupLaunchClasspath( tempConfig, vm, classpath );
		
		// The working directory and both argument strings pass through flipPathSeparatorsForward
		// before they are stored.
		if( dir != null )
		{
			tempConfig.setAttribute(
				IJavaLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY,
				Util.flipPathSeparatorsForward( dir ) );
		}
	
		// Program Arguments
		if( progParams != null )
		{
			// The array is joined into one space-separated string, and only elements containing a
			// space are quoted; for example {"-Dk=x y", "-v"} becomes -Dk="x y" -v.
			tempConfig.setAttribute(
				IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS,
				Util.flipPathSeparatorsForward( stringArrayToString( progParams ) ) );
		}
	
		// VM Arguments
		if( vmParams != null )
		{
			tempConfig.setAttribute(
				IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS,
				Util.flipPathSeparatorsForward( stringArrayToString( vmParams ) ) );
		}

		// doSave persists the configuration, but the method returns the working copy, not the
		// saved result of doSave.
		tempConfig.doSave();
		
		return tempConfig;
	}
	
	public static void showInDebugger( ILaunch launch ) throws CoreException
	{
		// Adding the launch to the launch manager makes it visible to debug views and launch
		// listeners; execute never does this itself.
		DebugPlugin.getDefault().getLaunchManager().addLaunch( launch );
	}
	
	/**
	 * Treats a VM as a full JDK when its install directory holds a jre subdirectory, or a bin
	 * subdirectory on Mac. Each failure opens a modal error dialog on the active shell and returns
	 * false, so this is meant for the UI thread.
	 */
	public static boolean vmIsFullJDK( String vmName )
	{
		IVMInstall vm = getVMInstall( vmName );
		
		if( vm == null )
		{
			MessageDialog.openError(
				Util.getActiveShell(),
				Messages.JavaVMUtility_dialog_jdk_doesnt_exist_title,
				Messages.JavaVMUtility_dialog_jdk_doesnt_exist_message);
				
			return false;
		}
		
		File vmDir = vm.getInstallLocation();
		File jreDirectory = new File( vmDir, "jre" );
		if (Util.isMacPlatform()) {
		    jreDirectory = new File( vmDir, "bin" );//on Mac, check the bin directory instead
		}
		
		// The install directory is checked as well, because a VM entry can outlive its folder on
		// disk.
		if( !vmDir.exists() || !jreDirectory.exists() )
		{
			MessageDialog.openError(
				Util.getActiveShell(),
				Messages.JavaVMUtility_dialog_jdk_not_jre_title,
				Messages.JavaVMUtility_dialog_jdk_not_jre_message);
				
			return false ; 
		}
		
		return true;
	}	
		
	/**
	 * Returns the first non-terminated launch whose configuration has this server type id and a
	 * shutdown flag of "false". A missing shutdown attribute defaults to "true" and is skipped, so
	 * configurations saved by createLaunchConfiguration, which never set it, do not match. A
	 * CoreException while reading attributes is logged and ends the whole scan with null.
	 */
	public static ILaunch getLaunchByServerId( String serverTypeId )
	{
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
	
		try 
		{
			if( launches != null )
			{
				for( int i = 0; i < launches.length; i++ )
				{
					ILaunch launch = launches[ i ];
					
					if( launch.isTerminated() == false )
					{
						ILaunchConfiguration launchConfig = launch.getLaunchConfiguration();
						
						// A missing id attribute falls back to a localized default, so such a
						// launch matches only when serverTypeId equals that default.
						String launchType = launchConfig.getAttribute(
							SERVER_TYPE_ID_ATTR, 
							Messages.JavaVMUtility_launchconfig_default_server_type_id_attr);
						
						boolean bIsShutdown = 
							Boolean.valueOf( launchConfig.getAttribute( LAUNCH_IS_SHUTDOWN, "true" ) ).booleanValue();
						
						if( serverTypeId.equals( launchType ) && bIsShutdown == false )
						{
							return launch;
						}				
					}
				}
			}
		} 
		catch( CoreException e ) 
		{
			CommonCore.getDefault().log( e );
		}
	
		return null;
	}
	
	public static void terminate( ILaunch launch, String msg ) throws DebugException
	{
		// Accepts null. It terminates first and then appends msg to the launch's console.
		if( launch != null )
		{
			launch.terminate();
			Util.appendToConsole( launch, msg );
		}	
	}
	
	/**
	 * Sets up the launch classpath.
	 * Combines the new entries with the previously used entries
	 * and sets it on the launch config.
	 * 
	 * @param tempConfig launch config to work with
	 * @param vm vm to use for launch.
	 * @param classpath classpath for entries to add
	 */
	private static void setupLaunchClasspath(
		ILaunchConfigurationWorkingCopy tempConfig, IVMInstall vm, String[] classpath )
	{
		// New entries come first. Entries already computed for the configuration are appended only
		// if the list does not yet contain them, using the entries' equals. The earlier entries
		// are read before the explicit classpath attributes are written below.
		List cpEntries = convertClasspathToRuntime( classpath );
		
		try
		{
			IRuntimeClasspathEntry[] prevEntries = 
				JavaRuntime.computeUnresolvedRuntimeClasspath( tempConfig );
				
			for( int i = 0; i < prevEntries.length; i++ )
			{
				if( cpEntries.contains( prevEntries[ i ] ) == false )
				{
					cpEntries.add( prevEntries[ i ] );
				}
			}
		}
		catch( CoreException cex )
		{
			// If computing the earlier classpath fails, the failure is logged and only the new
			// entries are stored.
			CommonCore.getDefault().log( cex );
		}	
				
		// Entries are stored as mementos. Setting ATTR_DEFAULT_CLASSPATH to false makes the
		// launcher use this explicit list instead of computing its own.
		tempConfig.setAttribute(
			IJavaLaunchConfigurationConstants.ATTR_CLASSPATH,
			convertCPEntryToMemento( cpEntries ) );
	
		tempConfig.setAttribute(
			IJavaLaunchConfigurationConstants.ATTR_DEFAULT_CLASSPATH, false );
	}	
	
	/**
	 * Converts the classpath given into the runtime IRunTimeClassPathEntries.
	 * 
	 * @param cp classpath to convert
	 * @return a list of IRunTimeClassPathentries
	 */
	private static List convertClasspathToRuntime( String[] cp )
	{
		// Null or empty input gives a mutable empty list, which setupLaunchClasspath then extends.
		List cpEntries = new ArrayList();
		
		if( cp == null || cp.length == 0 )
		{
			return cpEntries;
		}
	
		for( int i = 0; i < cp.length; i++ )
		{
			String item = cp[ i ];
			File file = new File( item );
			
			// Paths that do not exist on disk are dropped without notice. Each existing path,
			// whether file or directory, becomes an archive entry.
			if( file.exists() )
			{
				IRuntimeClasspathEntry cpEntry =
					JavaRuntime.newArchiveRuntimeClasspathEntry( new Path( item ) );
	
				cpEntries.add( cpEntry );
			}
		}
	
		return cpEntries;
	}
	
	/**
	 * Converts the list of IRuntimeClasspathEntries to mementos.
	 * 
	 * @param cpEntries list of IRuntimeClassPathEntries
	 * @return list of strings
	 */
	private static List convertCPEntryToMemento( List cpEntries )
	{
		// An entry whose memento fails is logged and left out, so the result can be shorter than
		// the input.
		List memento = new ArrayList( cpEntries.size() );
			
		for( Iterator iter = cpEntries.iterator(); iter.hasNext(); )
		{
			IRuntimeClasspathEntry entry = (IRuntimeClasspathEntry)iter.next();
			
			try
			{
				memento.add( entry.getMemento() );
			}
			catch( CoreException e )
			{
				CommonCore.getDefault().log( e );
			}
		}
		
		return memento;
	}
	
	/**
	 * Converts a string array to a string
	 * 
	 * @param values
	 * @return a string with values separated by spaces.
	 */
	private static String stringArrayToString( String[] values )
	{
	    // Values are joined by single spaces with no trailing space; an empty array gives an empty
	    // string.
	    StringBuffer buff = new StringBuffer();
	    for( int i = 0, length = values.length; i < length; i++ )
	    {
	        buff.append( quoteValue( values[ i ] ) );
	        
	        if( i < length - 1 )
	        {
	            buff.append( " " );
	        }
	    }
	    return buff.toString();
	}
	
	/**
	 * This one deals with quoting something like -Dprop="a b c"
	 */
	private static String quoteValue( String val )
	{
	    // Only values containing a space are quoted. With an '=', the quotes wrap just the text
	    // after the first '=', so -Dk=x y gives -Dk="x y". Without one, the whole value is
	    // wrapped, so x y gives "x y". Null and empty values pass through unchanged, and quotes
	    // already inside are not escaped.
	    if( val != null && val.length() != 0 )
	    {
		    int index = val.indexOf( "=" );
		    
		    if( val.indexOf( " " ) >= 0 )
		    {
		        if( index >= 0 )
		        {
		            StringBuffer sb = new StringBuffer( val.substring( 0, index + 1 ));
		            sb.append( "\"" );
		            sb.append( val.substring( index + 1, val.length() ) );
		            sb.append( "\"" );
		            return sb.toString();
		        }
		        else
		        {
			        StringBuffer sb = new StringBuffer( "\"" );
			        sb.append( val );
			        sb.append( "\"" );
			        return sb.toString();
		        }
		    }
		    else
		    {
		        return val;
		    }
		}
	    
	    return val;
 	}
	
	private JavaVMUtility()
	{
		// do not allow instantiation
	}
}
