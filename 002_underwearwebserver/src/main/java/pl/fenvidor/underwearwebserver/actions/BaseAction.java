/*
 * Gives each action instance its own empty data model, which subclasses fill and the handler
 * passes to the template.
 */
package pl.fenvidor.underwearwebserver.actions;

import freemarker.template.SimpleHash;

public abstract class BaseAction implements Action {

    SimpleHash dataModel = new SimpleHash();


    public SimpleHash getDataModel() {
        return dataModel;
    }



}
