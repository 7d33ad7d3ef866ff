// Stand-in for Minecraft's Camera (intermediary class_4184); the mod only checks that there is one.
package net.minecraft;

public class class_4184 {
}
