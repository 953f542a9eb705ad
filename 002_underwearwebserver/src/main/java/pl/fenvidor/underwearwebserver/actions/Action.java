/*
 * Per-request step: execute fills the data model and returns a template name, or null.
 */
package pl.fenvidor.underwearwebserver.actions;

import com.sun.net.httpserver.HttpExchange;

import freemarker.template.SimpleHash;

public interface Action {

    public SimpleHash getDataModel();


    public String execute(HttpExchange exchange);

}
