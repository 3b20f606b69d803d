// Stand-in for the lanvatia speech engine's JsonResult: an evaluation's result JSON.
package com.lanvatia.cube.output;

public class JsonResult {

    private final String json;

    public JsonResult(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
