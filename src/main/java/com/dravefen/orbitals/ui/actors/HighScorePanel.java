/*
 * Shows the endless-league leaderboard as a title, column headers, a divider and one row of labels
 * per entry, drawn on its own Stage over the caller's viewport. Each frame, update checks
 * CredManager, and when CredManager flags new leaderboard data it rebuilds every label through
 * setTableRows, then acts and draws the stage. Rows for the signed-in user are chartreuse and all
 * others white.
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
import org.json.JSONObject;

public class HighScorePanel {

    /**
     * Vertical anchor in logical y-down units; the title sits 15 above it and everything else is
     * laid out below the title.
     */
    private float y;

    private Label highScoreLabel;

    private Stage stage;

    public HighScorePanel(float y, ScreenViewport screenViewport) {
        this.y = y;

        stage = new Stage(screenViewport);
        OrthographicCamera cam = (OrthographicCamera) stage.getCamera();
        // Flipping the camera makes y grow downward, so larger row offsets place rows lower on the
        // screen.
        cam.setToOrtho(true, OrbGame.LOGICAL_WIDTH, OrbGame.LOGICAL_HEIGHT);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = AssetHandler.ubuntu48;
        labelStyle.fontColor = Color.YELLOW;

        // Until data arrives, the title is the only actor on the stage.
        highScoreLabel = new Label("Endless League Standings:", labelStyle);
        highScoreLabel.setPosition(OrbGame.LOGICAL_WIDTH / 2.0f - highScoreLabel.getWidth() / 2, y - 15);
        stage.addActor(highScoreLabel);
    }

    public void update() {

        if (CredManager.isLeaderboardArrayFlagged()) {
            setTableRows(CredManager.getLeaderboardJSONArray());
        }

        stage.act();
        stage.draw();
    }

    public void dispose() {
        // The viewport is the caller's; the stage's own batch goes with the stage.
        stage.dispose();
    }

    public void setTableRows(JSONArray jsonArray) {
        // Removes every actor, the title included, so the title is rebuilt below and repeated
        // calls never stack old rows.
        stage.clear();

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = AssetHandler.ubuntu48;
        labelStyle.fontColor = Color.YELLOW;

        highScoreLabel = new Label("Endless League Standings:", labelStyle);
        highScoreLabel.setPosition(OrbGame.LOGICAL_WIDTH / 2.0f - highScoreLabel.getWidth() / 2, y - 15);
        stage.addActor(highScoreLabel);

        // Layout example: with y at 300 the title is at 285. If the title is 50 high, rowY is 345,
        // the headers are at 346, the divider at 385, row 0 at 425 and row 2 at 515, 45 apart.
        float rowY = highScoreLabel.getY() + highScoreLabel.getHeight() + 10;

        String currentUser = CredManager.getUserName();

        Label.LabelStyle headerStyle = new Label.LabelStyle();
        headerStyle.font = AssetHandler.ubuntu34;
        headerStyle.fontColor = Color.SKY;

        Label playerNumberLabel = new Label("#", headerStyle);
        // The header x positions 24, 173, 472 and 645 match the row columns below.
        playerNumberLabel.setPosition(24, rowY + 1);
        stage.addActor(playerNumberLabel);

        Label playerLabel = new Label("player", headerStyle);
        playerLabel.setPosition(173, rowY + 1);
        stage.addActor(playerLabel);

        Label zapLabel = new Label("zaps", headerStyle);
        zapLabel.setPosition(472, rowY + 1);
        stage.addActor(zapLabel);

        Label pointsLabel = new Label("pts", headerStyle);
        pointsLabel.setPosition(645, rowY + 1);
        stage.addActor(pointsLabel);

        Label dividerLabel;
        // A shorter run of dashes is used when graphicsScalar is below 0.76 or above 1.99, and the
        // longer one in between.
        if (AssetHandler.graphicsScalar < 0.76f) {
            dividerLabel = new Label("----------------------------------------------------------------", headerStyle);
        } else if (AssetHandler.graphicsScalar > 1.99f) {
            dividerLabel = new Label("----------------------------------------------------------------", headerStyle);
        } else {
            dividerLabel = new Label("--------------------------------------------------------------------", headerStyle);
        }

        dividerLabel.setPosition(24, rowY + 40);
        stage.addActor(dividerLabel);

        Label tempLabel;
        for (int i = 0; i < jsonArray.length(); i++) {
            // A bad entry is logged under "HSP" and skipped, but any labels already added for it
            // stay; a missing "zaps" key, for example, leaves its place and name shown. If
            // currentUser were null, the equals call would throw here and every row would be
            // skipped.
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Label.LabelStyle rowStyle;
                if (currentUser.equals(jsonObject.getString("userName"))) {
                    rowStyle = new Label.LabelStyle();
                    rowStyle.font = AssetHandler.ubuntu40;
                    rowStyle.fontColor = Color.CHARTREUSE;
                } else {
                    rowStyle = new Label.LabelStyle();
                    rowStyle.font = AssetHandler.ubuntu40;
                    rowStyle.fontColor = Color.WHITE;
                }
                tempLabel = new Label("#" + jsonObject.getInt("place"), rowStyle);
                tempLabel.setPosition(24, rowY + 80 + i * 45);
                stage.addActor(tempLabel);

                tempLabel = new Label(jsonObject.getString("userName"), rowStyle);
                tempLabel.setPosition(173, rowY + 80 + i * 45);
                stage.addActor(tempLabel);

                tempLabel = new Label(" " + jsonObject.getInt("zaps"), rowStyle);
                tempLabel.setPosition(472, rowY + 80 + i * 45);
                stage.addActor(tempLabel);

                tempLabel = new Label("" + jsonObject.getInt("points"), rowStyle);
                tempLabel.setPosition(645, rowY + 80 + i * 45);
                stage.addActor(tempLabel);

            } catch (Exception e) {
                ExceptionHandler.logCaughtException(e, "HSP");
            }
        }
    }
}
