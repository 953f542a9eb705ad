/*
 * Maps a requested template name to an Action class in the configured package by naming
 * convention, creating a new instance for each request. Any lookup or creation failure returns an
 * ExceptionAction instead of throwing.
 */
package pl.fenvidor.underwearwebserver.actions;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionControler {

    private static Logger logger = Logger.getLogger(ActionControler.class.getName());
    private String appActionsPackage;



    public ActionControler(String appActionsPackage) {
        this.appActionsPackage = appActionsPackage;
    }




    public Action getAction(String requestedView) {
        String actionClassName = "";
        try {
            if (requestedView == null)
                requestedView = "";

            // Names without a dot make indexOf return -1, so substring throws and the catch
            // returns an ExceptionAction.
            String actionId = requestedView.substring(0, requestedView.indexOf('.'));
            // Only the first letter is upper-cased and the rest is lower-cased: "userList.html"
            // maps to "UserlistAction", "index.html" to "IndexAction".
            actionClassName = appActionsPackage + "." + actionId.substring(0, 1).toUpperCase() + actionId.substring(1).toLowerCase() + "Action";
            logger.fine("actionClassName: " + actionClassName);

            // The class must have a public no-argument constructor and implement Action; otherwise
            // the exception is caught below.
            return (Action) Class.forName(actionClassName).newInstance();
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "UnderwearWebServer Exception!", ex);
            return new ExceptionAction("Action class '" + actionClassName + "' not found!", ex);
        }
    }




    public static ExceptionAction getExceptionAction(String message, Throwable ex) {
        return new ExceptionAction(message, ex);
    }



}
