package com.ibm.zcc.ws.rd.resource.javautil;

import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.compiler.IScanner;
import org.eclipse.jdt.core.compiler.ITerminalSymbols;
import org.eclipse.jdt.core.compiler.InvalidInputException;

/** Heuristic scanner for gathering all of the initial comments until the 1st substantive token (if any). */
class InitialCommentScanner implements ITerminalSymbols {

    
    /** includes comment tokens in stream. */
    IScanner jscan; 
    
    /** Is this scanner finished? */
    boolean halted = false;
    
    public InitialCommentScanner(char[] source) {
        // The first flag makes comments come back as tokens; whitespace is not tokenized.
        jscan = ToolFactory.createScanner(true, false, false, false);
        setSource(source);
    }
    
    
    /** A following call to nextComment() will parse the source from the beginning. */
    public void setSource(char[] source) {
        halted = false;
        jscan.setSource(source);
    }
    
    /** Return the next comment or null once halted */
    public Comment nextComment(){        
        try {
            while (true) {
                // Once halted, every call returns null until setSource resets the flag.
                if (halted) return null;
                int tok = jscan.getNextToken();
                switch(tok){
                // these tokens end the initial run of comments
                case TokenNameEOF:
                case TokenNamepackage:
                case TokenNameimport:
                case TokenNameclass:
                case TokenNameinterface:
                    // break only leaves the switch; the loop then sees halted and returns null.
                    halted = true;
                    break;
                case TokenNameCOMMENT_LINE:
                case TokenNameCOMMENT_BLOCK:
                case TokenNameCOMMENT_JAVADOC:
                    return new Comment(jscan.getCurrentTokenStartPosition(), jscan.getCurrentTokenEndPosition(), jscan.getCurrentTokenSource());
                default:
                    // Every other token is skipped without ending the run.
                    continue;
                }
            }
        } catch (InvalidInputException e) {
            // A scan error returns null like the end of the run, but halted is not set.
            return null;
            
        }
    }

}
