package com.dx.efestival;

import com.dx.ebillett.backend.models.Ordre;

/**
 * 
 * Allows us to register changes to the project (current selected project)
 *
 */
public interface ProjectListener                         
{ 
   /**
    * Called with the newly selected project.
    */
   void projectChanged(Ordre ordre); 
}
