/*
 * Sets up the mod's shared state at startup: creates the config and subtitles folders, builds the
 * config, subtitle and license managers, starts an asynchronous license check, registers the
 * subtitle network messages and hooks command, lifecycle and tick events. The managers sit in
 * static fields read through the getters, and init must run first, since the getters return null
 * before it. When the license check reports "rejected", the callback sets the atomic flags; on a
 * server it also starts a daemon thread that exits the JVM, while each server post-tick re-checks
 * the flag and forces the exit as well.
 */
package Solbelix;

import Solbelix.commands.SubtitleCommand;
import Solbelix.config.ConfigManager;
import Solbelix.license.EvaluationModeHandler;
import Solbelix.license.LicenseManager;
import Solbelix.network.SubtitleMessage;
import Solbelix.subtitles.SubtitleManager;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.platform.Platform;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class MCCore {
    public static final String MOD_ID = "miguelkicoremod";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);
    
    private static SubtitleManager subtitleManager;
    private static ConfigManager configManager;
    private static LicenseManager licenseManager;
    /**
     * Stored when a server starts and cleared when it stops, so getServer returns null outside a
     * running server.
     */
    private static MinecraftServer server;
    /**
     * Set in the validation callback whatever the outcome, so it records only that validation
     * finished.
     */
    private static boolean licenseValidated = false;
    // Se determina solo cuando se usa por primera vez
    private static Boolean isClient = null;
    // Variable para controlar si el servidor debe cerrarse
    private static AtomicBoolean shouldShutdown = new AtomicBoolean(false);
    // Bandera para licencia rechazada
    private static AtomicBoolean licenseRejected = new AtomicBoolean(false);
    // Razón para el cierre
    private static String shutdownReason = "Licencia no válida";

    public static void init() {
        LOGGER.info("Initializing SolbelixCoreMod");
        
        // Obtener directorios necesarios
        File configDir = new File(Platform.getConfigFolder().toFile(), MOD_ID);
        // mkdirs on the subtitles folder also creates a missing config folder, but the config
        // folder is checked first anyway.
        File subtitlesDir = new File(configDir, "subtitles");
        
        // Crear directorios si no existen
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        
        if (!subtitlesDir.exists()) {
            subtitlesDir.mkdirs();
        }
        
        // Inicializar gestores
        configManager = new ConfigManager(configDir);
        // configManager must exist before initializeLicenseSystem reads the key from it, and
        // subtitleManager before registerEvents hooks handlers that load and tick it.
        subtitleManager = new SubtitleManager(subtitlesDir);
        licenseManager = new LicenseManager();
        // Iniciar validación de licencia en segundo plano
        initializeLicenseSystem();
        
        // Registrar el sistema de red sin importar si es cliente o servidor
        try {
            // Failures here are logged and swallowed, so init still goes on to register events.
            LOGGER.info("Registrando sistema de red para subtítulos...");
            SubtitleMessage.register();
        } catch (Exception e) {
            LOGGER.error("Error al registrar sistema de red para subtítulos", e);
        }
        
        // Registrar eventos
        registerEvents();
    }

    // Verificación del entorno cliente (solo cuando se necesita)
    public static boolean isClientEnvironment() {
        // Computed once and cached: an absent property or any value other than "dedicated" counts
        // as client, so -Dforge.serverType=dedicated gives false; if reading the property throws,
        // the cache is set to false.
        if (isClient == null) {
            try {
                // Detectar entorno mediante la propiedad forge.serverType
                isClient = System.getProperty("forge.serverType") == null || 
                          !System.getProperty("forge.serverType").equals("dedicated");
            } catch (Exception e) {
                LOGGER.warn("Error al detectar entorno cliente. Asumiendo servidor dedicado.", e);
                isClient = false;
            }
        }
        return isClient;
    }
    
    private static void initializeLicenseSystem() {
        String licenseKey = configManager.getLicenseKey();
        
        LOGGER.info("Validando licencia...");
        // validateLicense returns a future, so init returns before the result is known; the
        // callback does not read success, and getLicenseStatus alone decides what follows.
        licenseManager.validateLicense(licenseKey).thenAccept(success -> {
            licenseValidated = true;
            String status = licenseManager.getLicenseStatus();
            
            // Solo inicializar EvaluationModeHandler en el cliente
            if (isClientEnvironment()) {
                // Only client environments get the evaluation handler, which matches
                // isEvaluationMode returning false on a server.
                EvaluationModeHandler.initialize(status);
            }
            
            LOGGER.info("Validación de licencia completada con estado: " + status);
            if ("rejected".equals(status)) {
                // licenseRejected drives the server tick shutdown and is read by nothing else
                // here, while shouldShutdown is what shouldServerShutdown reports to callers.
                licenseRejected.set(true);
                shouldShutdown.set(true);
                
                if (isClientEnvironment()) {
                    // The client only logs here; closing the game is left to the client tick
                    // handler, which reads the status itself.
                    LOGGER.error("LICENCIA RECHAZADA: El cliente se cerrará.");
                } else {
                    // En el servidor, crear un hilo de cierre forzado inmediato
                    LOGGER.error("LICENCIA RECHAZADA: El servidor se cerrará INMEDIATAMENTE.");
                    
                    LOGGER.error("###############################################");
                    LOGGER.error("# LICENCIA RECHAZADA - CIERRE FORZADO        #");
                    LOGGER.error("###############################################");
                    
                    shutdownReason = "SolbelixCoreMod: Licencia rechazada - Cierre forzado del servidor";
                    
                    // Hilo dedicado solo para el cierre
                    Thread shutdownThread = new Thread(() -> {
                        // Waits 500 ms, then exits with status 1; if anything throws, halt(1) ends
                        // the JVM without running shutdown hooks.
                        try {
                            // Pequeña pausa antes del cierre
                            Thread.sleep(500);
                            LOGGER.fatal("Cerrando servidor por licencia inválida...");
                            
                            System.exit(1);
                            
                        } catch (Exception e) {
                            // En caso de error, forzar la terminación
                            Runtime.getRuntime().halt(1);
                        }
                    });
                    
                    shutdownThread.setName("SolbelixCore-ForcedShutdown");
                    // As a daemon, this thread does not by itself keep the JVM alive.
                    shutdownThread.setDaemon(true);
                    shutdownThread.start();
                }
            }
        });
    }

    /**
     * Metodo para forzar el cierre del servidor
     */
    private static void forceServerShutdown() {
        // Does nothing unless the rejection flag is set; otherwise it blocks the calling thread
        // for 200 ms, then exits with status 1, falling back to halt(1) if that throws.
        if (licenseRejected.get()) {
            LOGGER.fatal("FORZANDO CIERRE DEL SERVIDOR POR LICENCIA INVÁLIDA");
            
            try {
                LOGGER.fatal("###############################################");
                LOGGER.fatal("# LICENCIA RECHAZADA - CERRANDO SERVIDOR      #");
                LOGGER.fatal("###############################################");
                
                // Breve pausa antes de cerrar
                Thread.sleep(200);
                
                System.exit(1);
            } catch (Exception e) {
                // Método de respaldo más agresivo
                Runtime.getRuntime().halt(1);
            }
        }
    }

    private static void registerEvents() {
        // Registrar eventos comunes (servidor y cliente)
        CommandRegistrationEvent.EVENT.register((dispatcher, registry, selection) -> 
            SubtitleCommand.register(dispatcher));
        
        LifecycleEvent.SERVER_STARTING.register(server -> {
            MCCore.server = server;
            // Subtitle files are reloaded each time a server starts, after the server reference is
            // stored.
            subtitleManager.loadAllSubtitleFiles();
        });
        
        LifecycleEvent.SERVER_STOPPING.register(server -> {
            MCCore.server = null;
        });
        // Cierre forzado del servidor por licencia rechazada
        TickEvent.SERVER_POST.register(server -> {
            subtitleManager.tick();
            // Checked after subtitleManager.tick on every server tick, so a rejection that arrives
            // between ticks stops the server on the next tick even if the daemon thread has not
            // exited yet.
            if (licenseRejected.get()) {
                LOGGER.error("Cerrando servidor debido a licencia rechazada");
                forceServerShutdown();
            }
        });
    }

    public static SubtitleManager getSubtitleManager() {
        return subtitleManager;
    }
    
    public static ConfigManager getConfigManager() {
        return configManager;
    }
    
    public static LicenseManager getLicenseManager() {
        return licenseManager;
    }
    
    public static MinecraftServer getServer() {
        return server;
    }

    /**
     * False in any server environment; on a client it defers to EvaluationModeHandler.
     */
    public static boolean isEvaluationMode() {
        // Solo verificar en el cliente
        return isClientEnvironment() && EvaluationModeHandler.isEvaluationMode();
    }
    
    /**
     * Verifica si el servidor debe cerrarse
     */
    public static boolean shouldServerShutdown() {
        return shouldShutdown.get();
    }
    
    /**
     * Obtiene la razón del cierre
     */
    public static String getShutdownReason() {
        // Starts as a generic reason and is replaced only when a server sees a rejected license.
        return shutdownReason;
    }
}
