/*
 * Extends the scene2d text field so its text and cursor are drawn at a fixed offset (textX, textY)
 * from the actor's corner, and shows a gray placeholder in the ubuntu48 font while the field is
 * empty and unfocused. The filled backdrop is not part of the style; it is drawn separately
 * through drawBackground with a shape renderer passed in by the caller.
 */
package com.dravefen.orbitals.ui.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dravefen.orbitals.helpers.AssetHandler;

public class OrbitalsTextField extends TextField {
    private BitmapFont defaultMessageFont;
    private float textX;
    private float textY;
    private String defaultText;

    private ShapeRenderer shapeRenderer;

    public OrbitalsTextField(ShapeRenderer shapeRenderer, String text, String defaultText, TextFieldStyle style, float textX, float textY) {
        super(text, style);
        this.textX = textX;
        this.textY = textY;
        this.defaultText = defaultText;
        this.defaultMessageFont = AssetHandler.ubuntu48;
        this.shapeRenderer = shapeRenderer;

    }



    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // With no stage the field counts as unfocused, so the placeholder can still show.
        boolean hasKeyboardFocus = (getStage() != null && getStage().getKeyboardFocus() == this);
        // The placeholder appears only when nothing is typed and the field does not hold keyboard
        // focus.
        if (!hasKeyboardFocus && displayText.length() == 0){
            defaultMessageFont.setColor(Color.GRAY);
            defaultMessageFont.draw(batch, defaultText, this.getX() + textX, this.getY() + textY);
        }
    }

    /**
     * Runs its own begin/end pass on the shared shape renderer.
     */
    public void drawBackground(){
        // Background for the text field
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.2f, 0.2f, 0.2f, 1);
        // Covers 20 units left of the field and 10 right of it: it starts at x - 20 and is width +
        // 30 wide.
        shapeRenderer.rect(getX() - 20, getY(), getWidth() + 30, getHeight());
        shapeRenderer.end();
    }

    @Override
    protected void drawText(Batch batch, BitmapFont font,
                            float x, float y){
        // The x and y computed by TextField are ignored; text always starts at the fixed offset
        // from the actor's corner.
        super.drawText(batch, font, getX() + textX, getY() + textY);
    }

    @Override
    protected void drawCursor(Drawable cursorPatch, Batch batch,
                              BitmapFont font, float x, float y){
        // Unlike drawText, this keeps the cursor x computed by the super class and shifts it by
        // textX minus 5, leaving y unchanged.
        super.drawCursor(cursorPatch, batch, font, x + textX - 5, y);
    }
}
