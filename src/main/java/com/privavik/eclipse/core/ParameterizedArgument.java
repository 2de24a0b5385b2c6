/*
 * Builds command-line arguments whose text comes partly from a preference store. Each instance
 * joins a fixed piece with the current value of one preference key, with the fixed piece placed
 * first or last. convertToStringArray concatenates many instances into one string and splits it
 * into an argument array with ExecutionArguments. Arguments flagged as paths are split on ';', and
 * each path is wrapped in double quotes.
 */
package com.privavik.eclipse.core;

import java.util.StringTokenizer;

import org.eclipse.jdt.launching.ExecutionArguments;
import org.eclipse.jface.preference.IPreferenceStore;

public class ParameterizedArgument {
    public static final int STATIC_IS_FIRST = 0;
    public static final int PARAM_IS_FIRST = 1;
    
    private String staticPortion;
    private String preferenceKey;
    private boolean staticIsFirst;
    private boolean isPath;
    
    public ParameterizedArgument( String staticPortion, String preferenceKey, int position ) {
        this( staticPortion, preferenceKey, position, false );
    }
    
    public ParameterizedArgument( String staticPortion, String preferenceKey, int position, boolean isPath ) {
        // Nulls become empty strings. Any position other than STATIC_IS_FIRST puts the preference
        // value first.
        this.staticPortion = ( staticPortion != null ) ? staticPortion : ""; //$NON-NLS-1$
        this.preferenceKey = ( preferenceKey != null ) ? preferenceKey : ""; //$NON-NLS-1$
        this.staticIsFirst = ( position == STATIC_IS_FIRST );
        this.isPath = isPath;
    }
    
    public String getParameterString( IPreferenceStore preferenceStore ) {
        // An empty key marks a fixed argument, which is returned as is. Otherwise a blank
        // preference value gives null, and the argument is dropped; for example, static "-Xmx"
        // with value " 512m " gives "-Xmx512m".
        if ( preferenceKey.length() == 0 )
            return staticPortion;
        
        String extra = preferenceStore.getString( preferenceKey ).trim();
        if ( extra.length() == 0 )
            return null;
        
        return staticIsFirst ?
                staticPortion + extra :
                extra + staticPortion;
    }
    
    public boolean isPath() {
        return isPath;
    }
    
    public static String[] convertToStringArray( ParameterizedArgument[] arguments, IPreferenceStore preferenceStore ) {
        StringBuffer output = new StringBuffer( 128 );
        
        for ( int i = 0, argLen = arguments.length; i < argLen; i++ ) {
            String parameterString = arguments[ i ].getParameterString( preferenceStore );
            // A path argument becomes one quoted token per ';'-separated piece, so a;b gives "a"
            // "b". Other arguments have their single quotes turned into double quotes, so
            // ExecutionArguments keeps quoted spaces together.
            if ( arguments[ i ].isPath() && parameterString != null ) {
				//multiple paths may be separated by ';'
				StringTokenizer paths = new StringTokenizer( parameterString, ";" ); //$NON-NLS-1$
				while ( paths.hasMoreTokens() ) {
					String path = paths.nextToken();
					output.append( '"' );
					output.append( path );
					output.append( '"' );
					output.append( ' ' );
				}
            } else if ( parameterString != null ) {
                output.append( parameterString.replace( '\'', '"' ) );
                output.append( ' ' );
            }
        }
        
        String finalString = output.toString().trim();
        
        // The program-argument part is empty, because only the VM-argument parsing of
        // ExecutionArguments is used to split the combined string.
        ExecutionArguments execArgs = new ExecutionArguments( finalString, "" ); //$NON-NLS-1$
        return execArgs.getVMArgumentsArray();
    }
    
    /**
     * Splits on spaces that fall outside quotes, and rewrites double quotes to single quotes in
     * place; for example, a "b c" d gives a, 'b c', d. Two adjacent unquoted spaces produce an
     * empty element between them.
     */
    private static String[] processEnspacedArgumentString( String input ) {
        if ( input == null || input.length() == 0 || input.trim().length() == 0 )
            return new String[0];
            
        char[] inputChars = input.trim().toCharArray();
        boolean[] spaceLocations = new boolean[ inputChars.length ];
        
        int spaceCount = 0;
        boolean singleQuotesOpen = false;
        boolean doubleQuotesOpen = false;
        
        for ( int i = 0, len = inputChars.length; i < len; i++ ) {
            if ( inputChars[ i ] == '\'' )
                singleQuotesOpen = !singleQuotesOpen;
            else if ( inputChars[ i ] == '"' ) {
                doubleQuotesOpen = !doubleQuotesOpen;
                inputChars[ i ] = '\''; 
            } else if ( inputChars[ i ] == ' ' && !singleQuotesOpen && !doubleQuotesOpen ) {
                spaceLocations[ i ] = true;
                spaceCount++;
            }
        }
        
        String[] output = new String[ spaceCount + 1 ];
        
        int lastBreak = 0;
        int currentBreak = 0;
        int outputIndex = 0;
        for ( int i = 0, len = spaceLocations.length; i < len; i++ ) {
            if ( spaceLocations[ i ] ) {
                currentBreak = i;
                output[ outputIndex++ ] = new String( inputChars, lastBreak, currentBreak - lastBreak );
                lastBreak = currentBreak + 1;
            }
        }
        
        // append the final value
        output[ output.length - 1 ] = new String( inputChars, lastBreak, spaceLocations.length - lastBreak );
        
        return output;
    }
}
