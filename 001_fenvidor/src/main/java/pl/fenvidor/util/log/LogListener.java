/*
 * Callback that receives the level of each published log record.
 */
package pl.fenvidor.util.log;

import java.util.logging.Level;

public interface LogListener {

    public void onLog(Level level);
}
