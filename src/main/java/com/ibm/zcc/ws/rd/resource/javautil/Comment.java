package com.ibm.zcc.ws.rd.resource.javautil;

/** Simple record holding a comment. */
public class Comment {
    
    /** The start pos in chars. */
    int start;
    
    /** The end pos in chars. */
    int end;
    
    /** The text of the comment in raw form (i.e. with /* tokens, etc.). */
    char[] rawComment;
    
    /**
     * start and end are char offsets into the scanned source; the text array is stored as given,
     * not copied.
     */
    public Comment(int start, int end, char[] text){
        super();
        this.start = start;
        this.end = end;
        this.rawComment = text;
    }
    public int getEnd() {
        return end;
    }

    public char[] getRawComment() {
        return rawComment;
    }
    
    public String getComment(){
        // Builds a new String on each call; the text still includes the comment delimiters.
        return new String(rawComment);
    }
    public int getStart() {
        return start;
    }

    public String toString(){
        return "Comment["+start+", "+end+"]: "+getComment();
    }
}
