/*
 * Publishing contract that AdvFx uses, independent of how listeners are stored.
 */
package tv.tz.client.event;

import java.util.EventObject;

public abstract class AbstractEventDispatcher {

    public abstract void fireEvent(EventObject event);
}
