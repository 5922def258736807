// Stand-in of Minecraft's CompoundTag (host of the mod): values stored and read by key and type.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte m_7060_() {
        return TAG_COMPOUND;
    }

    private static byte typeOf(Object value) {
        if (value instanceof Tag tag) {
            return tag.m_7060_();
        }
        if (value instanceof Byte) {
            return TAG_BYTE;
        }
        if (value instanceof Integer) {
            return TAG_INT;
        }
        if (value instanceof Double) {
            return TAG_DOUBLE;
        }
        return TAG_STRING;
    }

    /** contains(key, type) */
    public boolean m_128425_(String key, int type) {
        Object value = values.get(key);
        return value != null && typeOf(value) == type;
    }

    /** remove */
    public void m_128473_(String key) {
        values.remove(key);
    }

    /** put */
    public Tag m_128365_(String key, Tag tag) {
        // Values stored by the typed puts are not tags, so replacing one returns null here, where
        // Minecraft returns the old tag.
        Object previous = values.put(key, tag);
        return previous instanceof Tag old ? old : null;
    }

    /** putBoolean */
    public void m_128379_(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    /** putDouble */
    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    /** putString */
    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    /** getBoolean */
    public boolean m_128471_(String key) {
        return values.get(key) instanceof Number number && number.byteValue() != 0;
    }

    /** getInt */
    public int m_128451_(String key) {
        return values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    /** getDouble */
    public double m_128459_(String key) {
        return values.get(key) instanceof Number number ? number.doubleValue() : 0.0D;
    }

    /** getString */
    public String m_128461_(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    /** getList(key, elementType): an empty list unless the stored list holds that type */
    public ListTag m_128437_(String key, int elementType) {
        if (values.get(key) instanceof ListTag list && (list.isEmpty() || list.m_7264_() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
