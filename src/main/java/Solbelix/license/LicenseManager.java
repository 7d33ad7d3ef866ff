package Solbelix.license;

import Solbelix.MCCore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Gestiona la validación de licencias online
 */
public class LicenseManager {
    private static final String LICENSE_SERVER_URL = "https://licensing.example/services/core/verify.php"; // URL del servicio online

    /**
     * Both in milliseconds, so one request can take up to 5 s to connect plus 5 s per blocking
     * read.
     */
    private static final int CONNECTION_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 5000;
    
    // Estados posibles de licencia
    public static final String STATUS_OK = "ok";
    public static final String STATUS_REJECTED = "rejected";
    public static final String STATUS_EVALUATION = "evaluation";
    
    // Variables para almacenar el estado de la licencia
    private String licenseStatus = STATUS_EVALUATION;
    /**
     * These fields are written by the async validation task and read from other threads;
     * validationCompleted is set last in every branch.
     */
    private String licenseMessage = "";
    private boolean validationCompleted = false;
    
    /**
     * Inicia la validación de la licencia de forma asíncrona
     * 
     * @param licenseKey La clave de licencia a validar
     * @return Un CompletableFuture que completa cuando termina la validación
     */
    public CompletableFuture<Boolean> validateLicense(String licenseKey) {
        // Returns true when a decision was reached (no key, or an HTTP 200 answer), false on HTTP
        // or network errors; the status itself is read through getLicenseStatus.
        return CompletableFuture.supplyAsync(() -> {
            try {
                // A null, empty or whitespace-only key never contacts the server.
                if (licenseKey == null || licenseKey.trim().isEmpty()) {
                    // Sin licencia, automáticamente en modo evaluación
                    licenseStatus = STATUS_EVALUATION;
                    licenseMessage = "No license key provided";
                    validationCompleted = true;
                    return true;
                }
                
                // Codifica la clave para evitar problemas con caracteres especiales
                String params = "key=" + URLEncoder.encode(licenseKey, StandardCharsets.UTF_8.toString());
                
                // Realiza la petición HTTP al servicio de validación de licencias
                URL url = new URL(System.getProperty("miguelkicoremod.licenseUrl", LICENSE_SERVER_URL) + "?" + params);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Decoded with the platform default charset; lines are joined without
                    // separators before parsing.
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        StringBuilder response = new StringBuilder();
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        
                        // Procesa la respuesta JSON
                        JsonObject jsonResponse = JsonParser.parseString(response.toString()).getAsJsonObject();
                        
                        // Almacena el estado y mensaje proporcionados por el servicio
                        licenseStatus = jsonResponse.has("status") ? 
                            jsonResponse.get("status").getAsString() : STATUS_EVALUATION;
                        
                        licenseMessage = jsonResponse.has("message") ? 
                            jsonResponse.get("message").getAsString() : "No message provided";
                        
                        validationCompleted = true;
                        
                        // Registra el resultado
                        MCCore.LOGGER.info("License validation completed with status: " + licenseStatus);
                        
                        // Returns true even when the server answered "rejected".
                        return true;
                    }
                } else {
                    // Any non-200 code, including redirects, leaves the mod in evaluation mode.
                    MCCore.LOGGER.error("License validation failed with response code: " + responseCode);
                    licenseStatus = STATUS_EVALUATION;
                    licenseMessage = "Connection error: " + responseCode;
                    validationCompleted = true;
                    return false;
                }
                
            } catch (Exception e) {
                // Covers URL, connection, read and JSON errors, including a body that is not a
                // JSON object.
                MCCore.LOGGER.error("License validation error", e);
                licenseStatus = STATUS_EVALUATION;
                licenseMessage = "Validation error: " + e.getMessage();
                validationCompleted = true;
                return false;
            }
        });
    }
    
    /**
     * Obtiene el estado actual de la licencia
     * 
     * @return El estado de la licencia (ok, rejected, evaluation)
     */
    public String getLicenseStatus() {
        return licenseStatus;
    }
    
    /**
     * Obtiene el mensaje de la licencia
     * 
     * @return El mensaje asociado con la licencia
     */
    public String getLicenseMessage() {
        return licenseMessage;
    }
    
    /**
     * Verifica si la validación de la licencia ha sido completada
     * 
     * @return true si la validación ha sido completada, false en caso contrario
     */
    public boolean isValidationCompleted() {
        return validationCompleted;
    }
    
    /**
     * Espera a que la validación de la licencia se complete con un tiempo máximo
     * 
     * @param timeoutSeconds El tiempo máximo de espera en segundos
     */
    public void waitForValidation(int timeoutSeconds) {
        // Polls every 100 ms; once the limit passes, evaluation mode is forced and the loop ends.
        try {
            long startTime = System.currentTimeMillis();
            while (!validationCompleted) {
                if (System.currentTimeMillis() - startTime > timeoutSeconds * 1000) {
                    licenseStatus = STATUS_EVALUATION;
                    licenseMessage = "Validation timeout";
                    validationCompleted = true;
                    MCCore.LOGGER.warn("License validation timed out, using evaluation mode");
                    break;
                }
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; validationCompleted may stay false in this case.
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Valida la licencia y espera el resultado
     * 
     * @param licenseKey La clave de licencia a validar
     */
    public void validateAndWait(String licenseKey) {
        // The async task keeps running after a timeout here and can still overwrite these fields
        // when it finishes.
        try {
            // Validar de forma síncrona con un tiempo máximo
            validateLicense(licenseKey).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Timeout, interruption and task failure all fall back to evaluation mode.
            licenseStatus = STATUS_EVALUATION;
            licenseMessage = "Validation error: " + e.getMessage();
            validationCompleted = true;
            MCCore.LOGGER.error("Error waiting for license validation", e);
        }
    }
}
