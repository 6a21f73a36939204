/*
 * Shows league standings as rows of place, user name, points and total, drawn on its own Stage
 * over the caller's viewport. The constructor asks CredManager for the standings. Each render then
 * checks CredManager, rebuilds the rows once the array is flagged, and acts and draws the stage.
 */
package com.dravefen.orbitals.ui.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.dravefen.orbitals.OrbGame;
import com.dravefen.orbitals.helpers.AssetHandler;
import com.dravefen.orbitals.helpers.CredManager;
import com.dravefen.orbitals.helpers.ExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueStandingsPanel {

    private float y;

    private Stage stage;

    public LeagueStandingsPanel(float y, ScreenViewport screenViewport) {
        this.y = y;

        stage = new Stage(screenViewport);
        OrthographicCamera cam = (OrthographicCamera) stage.getCamera();
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);

        // This only sends the request; the rows stay empty until a later render finds the flag
        // set.
        CredManager.requestStandings();
    }

    public void render() {

        if (CredManager.isStandingsArrayFlagged()) {
            setTableRows(CredManager.getStandingsJSONArray());
        }

        // Any exception from acting or drawing is logged under "LSP" and does not propagate.
        try {
            stage.act();
            stage.draw();
        } catch (Exception e) {
            ExceptionHandler.logCaughtException(e, "LSP");
        }
    }

    public void dispose() {
        // The viewport is the caller's; the stage's own batch goes with the stage.
        stage.dispose();
    }

    public void setTableRows(JSONArray jsonArray) {

        // This panel has no title or header, so clearing leaves an empty stage before the rows are
        // added again.
        stage.clear();

        for (int i = 0; i < jsonArray.length(); i++) {
            // Only JSONException is caught per row: it is logged and the row skipped, and labels
            // already added for that row stay. Any other exception leaves the method.
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Label.LabelStyle labelStyle;
                if (CredManager.getUserName().equals(jsonObject.getString("userName"))) {
                    labelStyle = new Label.LabelStyle();
                    labelStyle.font = AssetHandler.ubuntu34;
                    labelStyle.fontColor = Color.CHARTREUSE;
                } else {
                    labelStyle = new Label.LabelStyle();
                    labelStyle.font = AssetHandler.ubuntu34;
                    labelStyle.fontColor = Color.WHITE;
                }

                Label tempLabel = new Label(" " + jsonObject.getInt("place") + ".", labelStyle);
                // Rows start 5 below y and are 39.5 apart, so row 4 sits at y + 163; the columns
                // are at x 10, 135, 460 and 610.
                tempLabel.setPosition(10, y + 5 + 39.5f * i);
                stage.addActor(tempLabel);

                tempLabel = new Label(jsonObject.getString("userName"), labelStyle);
                tempLabel.setPosition(135, y + 5 + 39.5f * i);
                stage.addActor(tempLabel);

                tempLabel = new Label("" + jsonObject.getInt("points"), labelStyle);
                tempLabel.setPosition(460, y + 5 + 39.5f * i);
                stage.addActor(tempLabel);

                tempLabel = new Label("" + jsonObject.getInt("total"), labelStyle);
                tempLabel.setPosition(610, y + 5 + 39.5f * i);
                stage.addActor(tempLabel);
            } catch (JSONException jse) {
                ExceptionHandler.logCaughtException(jse, "LSP");
            }
        }
    }
}
