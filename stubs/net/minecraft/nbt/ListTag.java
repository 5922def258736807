// Stand-in of Minecraft's ListTag (host of the mod): an ordered list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Any tag can be added here, unlike Minecraft, which refuses mixed types.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public byte m_7060_() {
        return TAG_LIST;
    }

    /** getElementType */
    public int m_7264_() {
        return isEmpty() ? 0 : get(0).m_7060_();
    }

    /** getCompound(index) */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }
}
