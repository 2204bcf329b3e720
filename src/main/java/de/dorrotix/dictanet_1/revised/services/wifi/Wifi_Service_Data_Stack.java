/*
 * Process-wide list of pending items waiting to be uploaded, each tagged with a server name. The
 * constructor publishes the new list as mInstance. push adds entries and popObject takes out the
 * first one for a server, both while holding the list's lock.
 */
package de.dorrotix.dictanet_1.revised.services.wifi;

import de.dorrotix.dictanet_1.db_room.db.PendingData;

import java.util.ArrayList;

public class Wifi_Service_Data_Stack extends ArrayList<Wifi_Service_Data_Stack.Content> {

    public static Wifi_Service_Data_Stack mInstance;

    private static final long serialVersionUID = -369746556035844867L;


    public Wifi_Service_Data_Stack() {
        mInstance = this;
    }

    /**
     * Duplicate entries are allowed; each push adds one more entry.
     */
    synchronized void push(String request, PendingData object) {
        add(new Content(request, object));
    }

    /**
     * Returns the first entry matching serverName that has a non-null object, or null when there
     * is none.
     */
    PendingData popObject(String serverName) {
        PendingData object = null;

        synchronized (this) {
            for (Content content : this) {
                if (content.getIdentifier().equals(serverName) && content.getObject() != null) {
                    // Content does not override equals, so remove takes out this exact entry; the
                    // break right after it stops the loop from taking another step on the changed
                    // list.
                    remove(content);
                    object = content.getObject();
                    break;
                }
            }
        }

        return object;
    }

    protected static class Content {
        private String _identifier;
        private PendingData _object;

        Content(String identifier, PendingData object) {
            _identifier = identifier;
            _object = object;
        }

        String getIdentifier() {
            return _identifier;
        }

        protected PendingData getObject() {
            return _object;
        }
    }
}
