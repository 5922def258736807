// Stand-in of Minecraft's ChatFormatting (host of the mod), with the formats the mod uses.
package net.minecraft;

public enum ChatFormatting {
    AQUA,
    BOLD
}
