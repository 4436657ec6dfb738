package com.dx.help;

/**
 * Interface for containers that have an associated help
 * topic.
 *
 */
public interface HelpContainer {
    /**
     * Returns the topic ID that HelpAction hands to HelpSystem.showHelp.
     */
    public String getID();
}
