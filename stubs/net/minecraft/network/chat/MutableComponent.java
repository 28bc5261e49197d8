// Stand-in for Minecraft's MutableComponent: text with an optional RGB colour and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final String text;
    private Integer color;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withColor(int rgb) {
        color = rgb;
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text);
        copy.color = color;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }

    /** The text with each colour written as {#RRGGBB} where it is set; appended parts without one keep the colour before them. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(color == null ? "" : String.format("{#%06X}", color)).append(text);
        siblings.forEach(out::append);
        return out.toString();
    }
}
