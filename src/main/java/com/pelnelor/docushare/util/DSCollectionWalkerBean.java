package com.pelnelor.docushare.util;

/**
 * One instance is shared by a whole walk and changed before each call. Its values only hold for
 * the processCollection call they were set for.
 */
public class DSCollectionWalkerBean {
    // parentCollectionHandle is not necessarily the parent from whence we came.
    // If there is cyclical linking (a subcollection that also belongs to parent), we don't necessarily return to that parent after the first time looking at it.
    protected String parentCollectionHandle = null; 
    /**
     * True the first time a handle is seen; false for handles loaded on resume.
     */
    protected boolean fullProcess = false;
    protected boolean topLevelCollection = false; // Set to true when the walk starts at the top level
    protected boolean rootCollection = false; // Is the "true" starting point for the walk


    public String getParentCollectionHandle() {
        return parentCollectionHandle;
    }

    public boolean isFullProcess() {
        return fullProcess;
    }

    public boolean isTopLevelCollection() {
        return topLevelCollection;
    }

    public boolean isRootCollection() {
        return rootCollection;
    }

    public void setParentCollectionHandle(String parentCollectionHandle) {
        this.parentCollectionHandle = parentCollectionHandle;
    }

    public void setFullProcess(boolean fullProcess) {
        this.fullProcess = fullProcess;
    }

    public void setTopLevelCollection(boolean topLevelCollection) {
        this.topLevelCollection = topLevelCollection;
    }

    public void setRootCollection(boolean rootCollection) {
        this.rootCollection = rootCollection;
    }
}
