package com.ibm.zcc.ws.rd.resource.javautil;

import com.ibm.zcc.ccl.annotations.resource.Messages;
import com.ibm.zcc.ccl.annotations.resource.ResourcePlugin;
import com.ibm.zcc.ws.rd.resource.WRDResourceUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.osgi.util.NLS;

/**
 * Tooling java related utilities.
 *
 */
public class WRDJavaFileUtil {

    /** This is a very shallow stateless object - it is safe to share single instance. */
    public static final WRDJavaFileUtil INST = new WRDJavaFileUtil();

    /** Allow subclasses but prevent others from directly instantiating. */
    protected WRDJavaFileUtil() {
        // inhibits instantiation but allow subclasses to be instantiated
    }

    /** Determine what annotation tag sets if any are disabled for a given java buffer,
     * looking at the initial comments in its first 8192 characters. 
     * @param buf is the buffer to use 
    */
    private DisabledTagSets disabledFor(IBuffer buf){
        // Only the first 8192 characters are scanned, so a disable tag past that is not seen. The
        // text starts at offset 0, so comment offsets are also buffer offsets.
        String first = buf.getText(0, Math.min(buf.getLength(),8192));
        InitialCommentScanner ics = new InitialCommentScanner(first.toCharArray());
        
        DisabledTagSets retval = new DisabledTagSets();
        retval.aboutToParse();
        
        Comment comment = ics.nextComment();
        while (comment != null){
            // The buffer offset is passed on so the first tag position can later be used directly
            // with buf.replace.
            retval.parseTagsFrom(comment.getRawComment(), comment.getStart());    
            comment = ics.nextComment();
        }
        
        retval.finishedParsing();
        return retval;
    }
    
    /** Determine what annotation tag sets if any are disabled for a java compilation unit.
     * 
     * @param icu the compilation unit in question
     * @return a disabled tag set data holder or a holder with everything disabled if this could not be determined
    */
    public DisabledTagSets disabledFor(ICompilationUnit icu) {
        try {
            return disabledFor(icu.getBuffer());
        } catch (JavaModelException e) {
            IStatus status = ResourcePlugin.createStatus(IStatus.ERROR, 0, NLS.bind(Messages.Problem_getting_disabled_tag_set, icu.getResource().getLocation()), e);
            ResourcePlugin.log(status);
            // If the buffer cannot be read, the result is treated as everything disabled.
            DisabledTagSets retval = new DisabledTagSets();
            retval.disable("*");
            return retval;
        }
    }

    private void saveDisabledTagSet(IBuffer buf, DisabledTagSets dts, ICompilationUnit cu) throws JavaModelException {
        // Example: "@annotations-disabled tagSet="a"". When everything is disabled the attributes
        // are "", leaving a trailing space.
        String dstring = "@"+DisabledTagSets.DISABLE_TAG+" "+dts.getTagAttributes();
        if (dts.hasFirstTagPosition()){
            // Only the first existing tag is rewritten in place, keeping the comment around it.
            buf.replace(dts.getFirstTagPos(), dts.getFirstTagLength(), dstring);    
        }
        else {
            // With no existing tag, a new line comment goes at offset 0 so it stays among the
            // initial comments.
            buf.replace(0, 0, "// "+dstring+cu.findRecommendedLineSeparator());
        }
        
        cu.commitWorkingCopy(true, null);       
    }
    
    /**
     * Record in a java compilation unit what annotation tag sets should be disabled.
     * 
     * @param cu the compilation unit in question.
     * @param tagSetName the name of a tag set to disable (may be null)
     * @param tagSetNames the names of the tag sets to disable (may be null)
     * @return a status saying if all goes OK or not - if you just want to disable all tag sets - just call @see {@link WRDJavaFileUtil#disableAnnotations(ICompilationUnit)}.
     */
    public IStatus disableAnnotations(ICompilationUnit cu, String tagSetName, String[] tagSetNames ) {
        try {
            IBuffer buf = cu.getBuffer();
            DisabledTagSets dts = disabledFor(buf);
            // Nothing is written, and derived resources are not unmarked either.
            if (dts.allTagsAreDisabled()) return Status.OK_STATUS;
            if (tagSetNames!=null) 
                for(int i=0; i<tagSetNames.length; i++){
                    // After a "*" entry the remaining names add nothing.
                    if (dts.allTagsAreDisabled()) break;
                    dts.disable(tagSetNames[i]);
                }
            if (tagSetName !=null) dts.disable(tagSetName);
            // Guards getTagAttributes, which throws when nothing is disabled, for example when
            // every name is null.
            if (!dts.noTagsAreDisabled()) saveDisabledTagSet(buf, dts, cu); 
            // Runs even when nothing was saved.
            unmarkDerivedResources(cu);
            return Status.OK_STATUS;
        } catch (JavaModelException e) {
            return new Status(IStatus.WARNING, "com.ibm.zcc.ccl.annotations.resource", 0, NLS.bind(Messages.Problem_while_disabling_annotation, cu.getResource().getLocation()), e);
        } 
    }

    
    /**
     * Record in a java compilation unit that all annotation tag sets should be disabled.
     * This is a convenient shortcut.
     * 
     * @param cu the compilation unit in question.
     */
    public IStatus disableAnnotations(ICompilationUnit cu){
        return disableAnnotations(cu, "*", null);
    }

    /** Unmarks the derived resource flag for the generated java resources of the specified compilation unit and deletes its other generated resources */
    public void unmarkDerivedResources(ICompilationUnit cu) {
        IResource resource = cu.getResource();
        IResource[] derived = WRDResourceUtil.getGeneratedParts(resource);
        for (int i = 0; i < derived.length; i++) {
            // Generated java files are kept but no longer marked derived. Other parts with an
            // extension are deleted, and parts without an extension are left alone.
            if (derived[i].getFileExtension() != null && derived[i].getFileExtension().equals("java")) { //$NON-NLS-1$
                try {
                    derived[i].setDerived(false);
                } catch (CoreException ex) {
                    ex.printStackTrace();
                }
            } else if (derived[i].getFileExtension() != null) {
                try {
                    derived[i].delete(false, null);
                } catch (CoreException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public boolean isAnnotationEnabled(ICompilationUnit cu){
        try{
            IBuffer buf = cu.getBuffer();
            DisabledTagSets dts = disabledFor(buf);
            // Only a full disable counts; a file with just some tag sets disabled is still
            // reported as enabled.
            return dts.allTagsAreDisabled()? false : true;
        }
        catch(JavaModelException jme){
            // A read failure counts as enabled here, unlike disabledFor(ICompilationUnit), which
            // treats failure as everything disabled.
            return true;
        }
    }

    public boolean isAnnotationEnabled(IFile javaSource){
        boolean doProcess = false;

        // A null or missing file gives false.
        if(javaSource != null && javaSource.exists()){
           ICompilationUnit icu = JavaCore.createCompilationUnitFrom(javaSource);

           if(icu != null)
              doProcess = isAnnotationEnabled(icu);
        }

        return doProcess;
    }

    public boolean isAnnotationEnabled(ICompilationUnit cu, String tagSet){
        try {
            IBuffer buf = cu.getBuffer();
            DisabledTagSets dts = disabledFor(buf);
            // A null tagSet is reported enabled unless everything is disabled.
            return dts.isDisabled(tagSet) ? false : true;
        }
        catch(JavaModelException jme){
            return true;
        }
    }

    public boolean anyTagsetsDisabled(ICompilationUnit cu){
        try{
            IBuffer buf = cu.getBuffer();
            DisabledTagSets dts = disabledFor(buf);
            return dts.noTagsAreDisabled() ? false : true;
        }
        catch(JavaModelException jme){
            // A read failure counts as nothing disabled.
            return false;
        }
    }


    public boolean anyTagsetsDisabled(IFile javaSource){
        boolean doProcess = false;

        if(javaSource != null && javaSource.exists()){
           ICompilationUnit icu = JavaCore.createCompilationUnitFrom(javaSource);

           if(icu != null)
              doProcess = anyTagsetsDisabled(icu);
        }

        return doProcess;
    }

}
