/*
 * Is implemented by code that Platform.onResume runs on every resume of the main activity.
 */
package com.hg.coreframework;

/**
 * Called each time the main activity resumes.
 */
public interface IResumeCallback
{
    void handle();
}
