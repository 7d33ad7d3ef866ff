package Solbelix.network;

import Solbelix.MCCore;
import Solbelix.client.SubtitleRenderer;
import Solbelix.subtitles.Subtitle;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;

/**
 * Mensaje de red para sincronizar subtítulos entre servidor y cliente.
 * Compatible con arquitectura multiplataforma.
 */
public class SubtitleMessage {
    /**
     * Channel id shared by sender and receiver; both sides must use the same value.
     */
    public static final class_2960 ID = new class_2960(MCCore.MOD_ID, "subtitle");
    
    // Tipos de mensaje
    public static final byte TYPE_SHOW = 0;
    /**
     * These values are the first byte on the wire and must match between encode and decode.
     */
    public static final byte TYPE_CLEAR = 1;
    
    // Campos del mensaje
    private final byte type;                 // Tipo de mensaje
    private final String text;               // Texto por defecto (original/idioma predeterminado)
    private final int durationTicks;         // Duración en ticks
    private final UUID playerUUID;           // UUID del jugador objetivo
    private final Map<String, Object> metadata; // Metadata opcional
    private final Map<String, String> localizedTexts; // Textos localizados por código de idioma
    
    /**
     * Crea un nuevo mensaje de subtítulo para mostrar a un jugador.
     * 
     * @param text Texto del subtítulo
     * @param durationTicks Duración en ticks
     * @param playerUUID UUID del jugador
     */
    public SubtitleMessage(String text, int durationTicks, UUID playerUUID) {
        this.type = TYPE_SHOW;
        this.text = text;
        this.durationTicks = durationTicks;
        this.playerUUID = playerUUID;
        this.metadata = new HashMap<>();
        this.localizedTexts = new HashMap<>();
    }
    
    /**
     * Crea un nuevo mensaje de subtítulo con metadata.
     * 
     * @param text Texto del subtítulo
     * @param durationTicks Duración en ticks
     * @param playerUUID UUID del jugador
     * @param metadata Metadata adicional
     */
    public SubtitleMessage(String text, int durationTicks, UUID playerUUID, Map<String, Object> metadata) {
        this.type = TYPE_SHOW;
        this.text = text;
        this.durationTicks = durationTicks;
        this.playerUUID = playerUUID;
        this.metadata = metadata != null ? new HashMap<>(metadata) : new HashMap<>();
        this.localizedTexts = new HashMap<>();
    }
    
    /**
     * Crea un nuevo mensaje de subtítulo a partir de un subtítulo existente.
     * Incluirá todos los textos localizados y metadata del subtítulo original.
     * 
     * @param subtitle Subtítulo original
     * @param playerUUID UUID del jugador
     */
    public SubtitleMessage(Subtitle subtitle, UUID playerUUID) {
        this.type = TYPE_SHOW;
        this.text = subtitle.getDefaultText();
        this.durationTicks = subtitle.getDurationTicks();
        this.playerUUID = playerUUID;
        // Uses the maps returned by the subtitle directly, so changes made to them after this
        // point can affect what is encoded.
        this.metadata = subtitle.getAllMetadata();
        this.localizedTexts = subtitle.getAllLocalizedTexts();
    }
    
    /**
     * Crea un mensaje para limpiar los subtítulos.
     * 
     * @param playerUUID UUID del jugador
     */
    public SubtitleMessage(UUID playerUUID) {
        // Clear messages carry only type and UUID on the wire; these fields are never sent.
        this.type = TYPE_CLEAR;
        this.text = "";
        this.durationTicks = 0;
        this.playerUUID = playerUUID;
        this.metadata = new HashMap<>();
        this.localizedTexts = new HashMap<>();
    }
    
    /**
     * Registra el tipo de mensaje para la comunicación en red.
     */
    public static void register() {
        MCCore.LOGGER.info("Registrando sistema de red para subtítulos...");
        
        try {
            // Only the Fabric path registers an Architectury receiver here; on Forge, registration
            // is handed to the Forge handler.
            if (!Platform.isForge()) {
                // Solo registrar en Fabric
                // Receptor para paquetes servidor -> cliente
                NetworkManager.registerReceiver(
                    NetworkManager.Side.S2C, 
                    ID, 
                    SubtitleMessage::handlePacket
                );
                
                MCCore.LOGGER.info("Sistema de red registrado en entorno Fabric");
            } else {
                // En Forge, registrar usando ForgeNetworkHandler
                try {
                    // Usar reflexión para llamar al método register de ForgeNetworkHandler
                    Class<?> forgeHandlerClass = Class.forName("Solbelix.forge.network.ForgeNetworkHandler");
                    Method registerMethod = forgeHandlerClass.getDeclaredMethod("register");
                    registerMethod.invoke(null);
                    MCCore.LOGGER.info("Sistema de red registrado en entorno Forge");
                } catch (Exception e) {
                    MCCore.LOGGER.error("Error al registrar sistema de red Forge", e);
                }
            }
        } catch (Exception e) {
            MCCore.LOGGER.error("Error al registrar el sistema de red", e);
        }
    }
    
    /**
     * Decodifica un mensaje desde un buffer.
     * 
     * @param buf Buffer PacketByteBuf
     * @return Mensaje decodificado
     */
    public static SubtitleMessage decode(class_2540 buf) {
        // Read order must mirror encode: type, UUID, then text, duration, metadata and localized
        // texts only for show messages.
        byte type = buf.readByte();
        UUID playerUUID = buf.method_10790();
        
        if (type == TYPE_CLEAR) {
            return new SubtitleMessage(playerUUID);
        }
        
        // Es un mensaje de mostrar subtítulo
        String text = buf.method_19772();
        int durationTicks = buf.readInt();
        
        // Leer metadata
        int metadataCount = buf.readInt();
        // Each entry needs at least one byte, so a count above the remaining bytes cannot be
        // valid; this bounds the loop before reading.
        if (metadataCount < 0 || metadataCount > buf.readableBytes()) {
            throw new IllegalArgumentException("Invalid metadata count: " + metadataCount);
        }
        Map<String, Object> metadata = new HashMap<>();
        
        for (int i = 0; i < metadataCount; i++) {
            String key = buf.method_19772();
            byte valueType = buf.readByte();
            
            // These tags match those written by encode; an unknown tag adds no entry and reads no
            // value.
            switch (valueType) {
                case 0: // String
                    metadata.put(key, buf.method_19772());
                    break;
                
                case 1: // Integer
                    metadata.put(key, buf.readInt());
                    break;
                    
                case 2: // Float
                    metadata.put(key, buf.readFloat());
                    break;
                    
                case 3: // Boolean
                    metadata.put(key, buf.readBoolean());
                    break;
            }
        }
        
        // Leer textos localizados
        int localizedTextsCount = buf.readInt();
        if (localizedTextsCount < 0 || localizedTextsCount > buf.readableBytes()) {
            throw new IllegalArgumentException("Invalid localized texts count: " + localizedTextsCount);
        }
        Map<String, String> localizedTexts = new HashMap<>();
        
        for (int i = 0; i < localizedTextsCount; i++) {
            String langCode = buf.method_19772();
            String localizedText = buf.method_19772();
            localizedTexts.put(langCode, localizedText);
        }
        
        SubtitleMessage message = new SubtitleMessage(text, durationTicks, playerUUID, metadata);
        // The metadata constructor starts with an empty localized map, so translations are added
        // afterwards.
        message.localizedTexts.putAll(localizedTexts);
        return message;
    }
    
    /**
     * Codifica el mensaje en un buffer.
     * 
     * @param buf Buffer PacketByteBuf
     */
    public void encode(class_2540 buf) {
        buf.writeByte(type);
        buf.method_10797(playerUUID);
        
        // Clear messages stop after the UUID, matching the early return in decode.
        if (type == TYPE_SHOW) {
            buf.method_10814(text);
            buf.writeInt(durationTicks);
            
            // Escribir metadata
            buf.writeInt(metadata.size());
            for (Map.Entry<String, Object> entry : metadata.entrySet()) {
                buf.method_10814(entry.getKey());
                
                Object value = entry.getValue();
                // Determinar tipo de datos para serialización
                if (value instanceof String) {
                    buf.writeByte(0);
                    buf.method_10814((String) value);
                } else if (value instanceof Integer) {
                    buf.writeByte(1);
                    buf.writeInt((Integer) value);
                } else if (value instanceof Float) {
                    buf.writeByte(2);
                    buf.writeFloat((Float) value);
                } else if (value instanceof Boolean) {
                    buf.writeByte(3);
                    buf.writeBoolean((Boolean) value);
                } else {
                    // Para otros tipos, convertir a string
                    buf.writeByte(0);
                    buf.method_10814(value.toString());
                }
            }
            
            // Escribir textos localizados
            buf.writeInt(localizedTexts.size());
            for (Map.Entry<String, String> entry : localizedTexts.entrySet()) {
                buf.method_10814(entry.getKey());  // Código de idioma
                buf.method_10814(entry.getValue()); // Texto localizado
            }
        }
    }
    
    /**
     * Maneja el mensaje en el cliente (lado cliente).
     * 
     * @param message Mensaje recibido
     */
    public static void handleClient(SubtitleMessage message) {
        // A clear message removes the current subtitle and builds nothing.
        if (message.type == TYPE_CLEAR) {
            SubtitleRenderer.getInstance().clearSubtitle();
            return;
        }
        
        // Crear el subtítulo
        Subtitle subtitle;
        
        // Verificar si tenemos textos localizados
        if (!message.localizedTexts.isEmpty()) {
            // Crear subtítulo con textos localizados
            MCCore.LOGGER.info("Recibido subtítulo con " + message.localizedTexts.size() + " traducciones");
            // The default text is kept alongside the translations.
            subtitle = new Subtitle(message.localizedTexts, message.text, message.durationTicks);
        } else {
            // Usar texto por defecto
            subtitle = new Subtitle(message.text, message.durationTicks);
        }
        
        // Establecer metadata
        for (Map.Entry<String, Object> entry : message.metadata.entrySet()) {
            subtitle.setMetadata(entry.getKey(), entry.getValue());
        }
        
        // Mostrar el subtítulo
        SubtitleRenderer.getInstance().showSubtitle(subtitle);
    }
    
    /**
     * Método genérico para manejar paquetes de red entrantes.
     * 
     * @param buf Buffer con los datos del paquete
     * @param context Contexto del paquete
     */
    private static void handlePacket(class_2540 buf, NetworkManager.PacketContext context) {
        // Decoding runs on the network thread; only display work is queued to the main thread.
        try {
            SubtitleMessage message = SubtitleMessage.decode(buf);
            
            // Ejecutar en el hilo principal
            context.queue(() -> {
                try {
                    // Verificar que el UUID del mensaje coincide con el jugador local
                    if (context.getPlayer().method_5667().equals(message.playerUUID) && class_310.method_1551().field_1724 != null) {
                        // En entorno cliente, procesar el mensaje
                        SubtitleMessage.handleClient(message);
                    }
                } catch (Exception e) {
                    MCCore.LOGGER.error("Error al procesar paquete de subtítulos", e);
                }
            });
        } catch (Exception e) {
            // A malformed packet is logged and dropped, and nothing is queued.
            MCCore.LOGGER.error("Error al decodificar paquete de red", e);
        }
    }
    
    /**
     * Envía este mensaje a un cliente específico.
     * Los errores durante el envío se capturan y se registran.
     * 
     * @param playerUUID UUID del jugador objetivo
     */
    public void sendToClient(UUID playerUUID) {
        try {
            class_3222 player = findPlayerByUUID(playerUUID);
            // Nothing is sent when no player with this UUID is found.
            if (player != null) {
                if (Platform.isForge()) {
                    // En Forge, utilizar el ForgeNetworkHandler
                    try {
                        // Usar reflexión para llamar al método sendToClient de ForgeNetworkHandler
                        Class<?> forgeHandlerClass = Class.forName("Solbelix.forge.network.ForgeNetworkHandler");
                        // The Forge handler must declare a static sendToClient(SubtitleMessage,
                        // class_3222) for this lookup to succeed.
                        Method sendMethod = forgeHandlerClass.getDeclaredMethod("sendToClient", SubtitleMessage.class, class_3222.class);
                        sendMethod.invoke(null, this, player);
                    } catch (Exception ex) {
                        MCCore.LOGGER.error("Error al enviar mensaje a través del ForgeNetworkHandler", ex);
                    }
                } else {
                    // En Fabric, usar Architectury directamente
                    class_2540 buf = new class_2540(Unpooled.buffer());
                    this.encode(buf);
                    NetworkManager.sendToPlayer(player, ID, buf);
                }
            }
        } catch (Exception e) {
            MCCore.LOGGER.error("Error al enviar mensaje de subtítulos al jugador", e);
        }
    }
    
    /**
     * Encuentra un jugador por su UUID.
     * 
     * @param uuid UUID del jugador
     * @return Jugador del servidor correspondiente o null si no existe
     */
    private class_3222 findPlayerByUUID(UUID uuid) {
        return MCCore.getServer().method_3760().method_14602(uuid);
    }
    
    /**
     * Obtiene el UUID del jugador destinatario.
     * 
     * @return UUID del jugador
     */
    public UUID getPlayerUUID() {
        return playerUUID;
    }
    
    /**
     * Obtiene el tipo de mensaje.
     * 
     * @return Tipo de mensaje (TYPE_SHOW o TYPE_CLEAR)
     */
    public byte getType() {
        return type;
    }
}
