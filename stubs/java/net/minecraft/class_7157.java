// Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157), handed to the
// command-registration listeners; the mod reads nothing from it.
package net.minecraft;

public interface class_7157 {
}
