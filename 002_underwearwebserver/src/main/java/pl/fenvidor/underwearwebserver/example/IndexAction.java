/*
 * Example action for "/index.html": ActionControler maps "index.html" to this class, which adds
 * one model value and keeps the requested template.
 */
package pl.fenvidor.underwearwebserver.example;

import com.sun.net.httpserver.HttpExchange;

import pl.fenvidor.underwearwebserver.actions.Action;
import pl.fenvidor.underwearwebserver.actions.BaseAction;

public class IndexAction extends BaseAction implements Action {


    @Override
    public String execute(HttpExchange exchange) {
        // The template can read this value as ${testParameter}.
        getDataModel().put("testParameter", "testParameter-value");

        //null: the requested template is processed
        return null;
    }


}
