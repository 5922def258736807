// Stand-in of Minecraft's EntityType (host of the mod): a kind of entity, known by its description id.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
    /** PLAYER */
    public static final EntityType<Entity> f_20532_ = new EntityType<>("entity.minecraft.player");

    private final String descriptionId;

    public EntityType(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    /** getDescriptionId */
    public String m_20675_() {
        return descriptionId;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
