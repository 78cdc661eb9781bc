package de.fenlaren.catsit.base.eventactions.globaleventactions;

import de.fenlaren.catsit.base.MetastaseException;

import java.util.logging.Logger;

/**
 * An action that should be performed at all host organ compartments. Each class 
 * which extend this class must implement the method {@link #execute(double)}
 * which describes the action to be executed.
 *
 */
public abstract class GlobalEventAction {

    /** logger object */
    protected static final Logger logger = Logger.getLogger("metastase.base.eventaction");
    
    /**
     * May be null; equals and hashCode both accept a null name.
     */
    private String name;
    
    public GlobalEventAction(String name) {
        this.name = name;
    }

    /**
     * @return event action name
     */
    public String getName() {
        return name;
    }
    
    /**
     * Executes this event action. 
     * 
     * @param currentTime current time (in minutes)
     * 
     * @throws MetastaseException if any error occurs due the execution of this event action 
     */
    public abstract void execute(double currentTime) throws MetastaseException;
    
    
    @Override
    public String toString() {
        return "GlobalEventAction [name=" + name + "]";
    }

    /**
     * Only the name is hashed, matching equals. With prime 14 and start 1, a null name hashes to
     * 14 and any other name to 14 plus its hash.
     */
    @Override
    public int hashCode() {
        final int prime = 14;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so two subclasses with the same name never compare equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        GlobalEventAction other = (GlobalEventAction) obj;
        if (name == null) {
            return other.name == null;
        } else {
            return name.equals(other.name);
        }
    }
}
