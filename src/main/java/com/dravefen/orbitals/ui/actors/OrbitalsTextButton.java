/*
 * Shows a scene2d button whose up and down backgrounds come from a TextButtonStyle, with its text
 * drawn directly by the style's font rather than through a child actor. The Label built from that
 * font is never drawn; it only supplies the text size used to center the text in draw.
 */
package com.dravefen.orbitals.ui.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class OrbitalsTextButton extends Button {
    private BitmapFont font;
    private String text;
    private int yOffset;
    /**
     * Rebuilt in setText so its measured size always matches the current text.
     */
    private Label.LabelStyle labelStyle;
    private Label textLabel;
    private Color fontColor;
    private Color downFontColor;

    public OrbitalsTextButton(String text, TextButton.TextButtonStyle style, int yOffset) {
        super(style.up, style.down);
        this.font = style.font;
        this.text = text;
        this.yOffset = yOffset;
        labelStyle = new Label.LabelStyle();
        labelStyle.font = this.font;
        textLabel = new Label(text, labelStyle);
        fontColor = style.fontColor;
        downFontColor = style.downFontColor;
    }


    public void setText(String text){
        this.text = text;
        textLabel = new Label(text,labelStyle);
    }


    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Backgrounds are drawn first so the text lands on top; the font is the style's own
        // object, so the color set below stays on it after this call.
        super.draw(batch, parentAlpha);

        if(!this.isPressed()){
            font.setColor(fontColor);
        }else{
            font.setColor(downFontColor);
        }

        // Centered horizontally from the label width; vertically at the button center minus a
        // quarter of the label height plus yOffset, e.g. height 100, label height 40 and yOffset 0
        // give getY() + 40.
        font.draw(batch, text, getX() + getWidth() / 2 - textLabel.getWidth() / 2 , getY() + getHeight() / 2 - textLabel.getHeight() / 4 + yOffset);
    }
}
