package com.ibm.zcc.ws.rd.resource.javautil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jst.common.internal.annotations.core.AnnotationTagParser;
import org.eclipse.jst.common.internal.annotations.core.TagParseEventHandler;
import org.eclipse.jst.common.internal.annotations.core.Token;

/**
 * Bean like thing that keeps track of which tag sets are disabled in a particular context. It also has a parser that reads
 * comment strings for the tags that disable annotation tag sets. This parser does not track tag namespace.
 * A new parser is created by each call to aboutToParse().
 *  
 */
public class DisabledTagSets{
    
    /** The set of all disabled things. There are 3 special instances of this bean:
     * 
     *  1) Nothing Disabled (that is disabled == null)
     *  2) Everything Disabled (that is disabled == ALL_DISABLED)
     *  3) Something is Disabled (that is disabled is a Set)
     *  
     *   Things that are disabled are in the set in lower case
     */
    Set disabled;
    
    /** The marker set meaning all tag sets are disabled. */
    private static final Set ALL_DISABLED = new HashSet();

    /** The wildcard representing all disable. */
    private static final String WILDCARD = "*";
    
    /** The name of the annotation grammar tag used to disable tag set */
    protected static final String DISABLE_TAG = "annotations-disabled";
    
    /** The name of the annotation grammar attribute used to disable tag set */
    protected static final String TAGSET_ATTR = "tagSet";
    

    /** Temporary holder for the first tag start position, or -1 if none has been found. */
    int fs = -1;

    /** Temporary holder for the first tag end position, or -1 if none has been found. */
    int fe = -1;
    
    
    /** Does this bean say that all tag sets are disabled? */
    public boolean allTagsAreDisabled(){
        // This is an identity check against the marker set; any other empty set does not mean
        // everything is disabled.
        if (disabled == ALL_DISABLED) return true;
        else return false;
    }
    
    /** Does this bean say that no tag sets are disabled? */
    public boolean noTagsAreDisabled(){
        if (disabled == null) return true;
        else return false;
    }
    
    /** Call to disable a tagset 
     * @param tagSetName the tagset name (case insensitive). Disabling "*" will disable all.
     */
    public void disable(String tagSetName){
        // Once everything is disabled, later names are ignored, so nothing is ever added to the
        // shared static marker set.
        if (allTagsAreDisabled()){ 
            return; // nothing more to do
        } 
        else if (tagSetName==null){
            return; // nothing to do
        }
        else if (tagSetName.equals(WILDCARD)){
            // Replaces any named set, so earlier names are dropped and getTagAttributes then
            // returns "".
            disabled  = ALL_DISABLED;
        }
        else {
            // The set is created on the first name, so null keeps meaning nothing is disabled.
            if (disabled == null) disabled = new HashSet();
            // ensure case insensitive
            disabled.add(tagSetName.toLowerCase());
        }   
    }
    
    /** Call to ask if a tagset is disabled. 
     * @param tagSetName the tagset name (case insensitive).
     */    
    public boolean isDisabled(String tagSetName){
        if (allTagsAreDisabled()){ 
           return true;
        } 
        if (noTagsAreDisabled()){ 
            return false;
         } 
        else if (tagSetName != null){
            // ensure case insensitive
            return disabled.contains(tagSetName.toLowerCase()); 
        }
        else {
            return false; //no tagSetName means disabled cannot apply
        }
    }
    
    /** Call once right before parsing begins. */
    public void aboutToParse(){
        // Each parse session gets a new parser; calling parseTagsFrom before this, or after
        // finishedParsing, throws NullPointerException because atParse is null.
        atParse = new ATDParser(this);
    }
    
    /** Call once right after parsing ends. */
    public void finishedParsing(){
        atParse = null;
    }
    
    
    /** Parse a parsable raw comment and disable annotations
     * @param commentTxt the characters of the comment (may be null)
     * @param cmtStartPos the raw position (char offset) in the buffer of commentTxt[0].
     */
    public void parseTagsFrom(char[] commentTxt, int cmtStartPos){
        if (commentTxt == null) return;
        if (allTagsAreDisabled()) return; // nothing more to do
        atParse.parse(commentTxt, cmtStartPos);
    }
    
    /** Is there a stored first tag position from prior parsing? */
    public boolean hasFirstTagPosition(){
        // Both positions must be set. A start alone, with the end still -1, counts as none, which
        // lets endOfTag still record the end of that same tag.
        if ( fs!= -1 && fe!=-1 ) return true;
        else return false;
    }

    /** Store the start position of the first disable tag. */
    public void setFirstTagPos(int pos){
        fs = pos;
    }
    
    /** Return the start position of the first disable tag from a prior raw comment parsing (or -1 if there is no such thing). */
    public int getFirstTagPos(){
        return fs;
    }

    
    /** Store the end position of the first disable tag. */
    public void setFirstTagEnd(int pos){
        fe = pos;
    }
    
    /** Return the end position of the first disable tag from a prior raw comment parsing (or -1 if there is no such thing). */
    public int getFirstTagEnd(){
        return fe;
    }
    
    
    /** Return the length of the first tag, the difference between its end and start positions. */
    public int getFirstTagLength(){
        // Only meaningful when hasFirstTagPosition is true; a tag from 10 to 45 gives 35
        // characters to replace.
        return fe-fs;
    }
    
    
    /** Returns the attributes referencing all the disabled tagsets.
     * @throws IllegalStateException if this bean is in the special disabled == null state
     */
    public String getTagAttributes() throws IllegalStateException {
        // Callers must check noTagsAreDisabled first.
        if (noTagsAreDisabled()) throw new IllegalStateException("Can not call getTagAttributes() for an empty disabled tag set.");
        if (allTagsAreDisabled()) return "";
        StringBuffer sb = new StringBuffer(256);
        Iterator iterator = disabled.iterator();
        while (iterator.hasNext()) {
            sb.append(TAGSET_ATTR);
            sb.append("=\"");
            sb.append((String)iterator.next());
            sb.append("\" ");
        }
        // Drops the trailing space, giving e.g. tagSet="a" tagSet="b" with lowercased names in
        // HashSet order, not insertion order.
        sb.deleteCharAt(sb.length()-1);
        return sb.toString();
    }
    
    private ATDParser atParse;
    
    /** This helper scans over the annotation tokens for the DISABLE tags. */
    private class ATDParser implements TagParseEventHandler {
        
        AnnotationTagParser apparse = new AnnotationTagParser(this);
        
        DisabledTagSets parent;
        
        boolean inDisTag;
        boolean foundTagSet;
        int cmtStart;
        
        public ATDParser(DisabledTagSets dis) throws IllegalArgumentException {
            if (dis==null) throw new IllegalArgumentException("Null disabled tag set.");
            parent = dis;
        }
        
        public void parse(char[] cmtTxt, int cmtStartPos) {
            // Token positions are relative to the comment text; cmtStart is added to map them to
            // buffer offsets.
            this.cmtStart = cmtStartPos;
            apparse.setParserInput(cmtTxt);
            apparse.parse();
        }
        
        
        public void annotationTag(Token tag) {
            // State is reset on every tag, so attributes of other tags never disable anything.
            inDisTag = false;
            foundTagSet = false;
            if (tag == null) return;
            
            // The tag name match is case sensitive, unlike tag set names.
            if (tag.getText().equals(DISABLE_TAG)){
                inDisTag = true;
                if (!parent.hasFirstTagPosition()){
                    parent.setFirstTagPos( tag.getBeginning()+cmtStart);
                }
            }
        }
        
        public void endOfTag(int pos) {
            if (inDisTag){
                // A tagSet attribute seen anywhere in this tag suppresses the wildcard.
                if (!foundTagSet){ 
                    // bare tag with no tagset implies disable *
                    parent.disable(WILDCARD);
                }
                if (!parent.hasFirstTagPosition()){
                    parent.setFirstTagEnd(pos+cmtStart);
                }
            }
        }
        
        public void attribute(Token name, int equalsPosition, Token value) {
            // An attribute whose equals position is -1 is ignored.
            if (inDisTag && equalsPosition != -1){
                // The attribute name match is case sensitive.
                if (name.getText().equals(TAGSET_ATTR)){
                    foundTagSet = true;
                    parent.disable(value.getText());
                }
            }           
        }
    }
    
}
