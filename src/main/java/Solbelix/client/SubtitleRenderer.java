package Solbelix.client;

import Solbelix.subtitles.Subtitle;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Singleton holding at most one regular subtitle and one evaluation subtitle. Showing a new one
 * replaces the previous one.
 */
public class SubtitleRenderer {
    private static final SubtitleRenderer INSTANCE = new SubtitleRenderer();
    
    // Patrón para extraer códigos de color [color]texto[/] y códigos §
    private static final Pattern COLOR_PATTERN = Pattern.compile("§([0-9a-fk-or])|\\[(#[0-9a-fA-F]{6}|[a-zA-Z_]+)\\]([^\\[]+?)\\[/\\]");
    
    private Subtitle currentSubtitle;
    private Subtitle evaluationSubtitle;
    /**
     * Parsed as rgba at draw time. An alpha of 0.25 gives (int)(0.25 * 255) = 63.
     */
    private String backgroundColor = "rgba(0, 0, 0, 0.25)";
    private String textColor = "white";
    private float textScale = 1.0f;
    /**
     * setPosition accepts only these three values. A position taken from metadata is not checked
     * and falls to the default case.
     */
    private String position = "top"; // top, mid, bottom
    
    // Clase para representar una parte del texto con color propio
    private static class TextComponent {
        final String text;
        final int color;
        
        TextComponent(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }
    
    private SubtitleRenderer() {
    }
    
    public static SubtitleRenderer getInstance() {
        return INSTANCE;
    }

    /**
     * Renderiza los subtítulos en pantalla
     */
    public void render(class_332 guiGraphics) {
        // Renderizar subtítulo normal
        renderSubtitle(guiGraphics, currentSubtitle);
        
        // Renderizar subtítulo de evaluación (si existe)
        if (evaluationSubtitle != null) {
            renderSubtitle(guiGraphics, evaluationSubtitle);
        }
    }
    
    /**
     * Renderiza un subtítulo específico
     */
    private void renderSubtitle(class_332 guiGraphics, Subtitle subtitle) {
        if (subtitle == null || subtitle.getText().isEmpty()) {
            return;
        }
        
        class_310 mc = class_310.method_1551();
        
        // No renderizar si la interfaz está oculta o no hay cámara
        if (mc.field_1690.field_1842 || mc.field_1773.method_19418() == null) {
            return;
        }
        
        int width = mc.method_22683().method_4486();
        int height = mc.method_22683().method_4502();
        // Obtener la fuente
        class_327 font = mc.field_1772;
        
        // Texto del subtítulo
        String text = subtitle.getText();
        
        // Determinar la posición
        String subtitlePosition = subtitle.getMetadata("position", position);
        
        // Obtener configuración personalizada o usar las globales
        String bgColor = subtitle.getMetadata("backgroundColor", backgroundColor);
        String txtColor = subtitle.getMetadata("textColor", textColor);
        
        // Verificación segura del tipo de la escala
        Object scaleObj = subtitle.getMetadata("textScale", null);
        float scale;
        if (scaleObj instanceof Float) {
            scale = (Float) scaleObj;
        } else if (scaleObj instanceof String) {
            try {
                scale = Float.parseFloat((String) scaleObj);
            } catch (NumberFormatException e) {
                scale = textScale;
            }
        } else {
            scale = textScale;
        }
        
        // Analizar colores en el formato [color]texto[/]
        List<TextComponent> processedComponents = parseTextWithColors(text, txtColor);
        
        // Calcular posición y dimensiones
        List<List<TextComponent>> lineComponents = new ArrayList<>();
        List<TextComponent> currentLine = new ArrayList<>();
        
        int totalWidth = 0;
        int totalHeight = 0;
        
        // Procesar cada componente y dividir por líneas (\n)
        for (TextComponent component : processedComponents) {
            if (component.text.contains("\n")) {
                String[] parts = component.text.split("\\n", -1);
                
                // Procesar la primera parte
                if (!parts[0].isEmpty()) {
                    currentLine.add(new TextComponent(parts[0], component.color));
                }
                
                // Finalizar la línea actual
                int lineWidth = calculateLineWidth(currentLine, font);
                totalWidth = Math.max(totalWidth, lineWidth);
                lineComponents.add(new ArrayList<>(currentLine));
                totalHeight += font.field_2000; // Espacio para la línea actual
                
                // Procesar líneas intermedias
                for (int i = 1; i < parts.length - 1; i++) {
                    currentLine = new ArrayList<>();
                    if (!parts[i].isEmpty()) {
                        currentLine.add(new TextComponent(parts[i], component.color));
                    }
                    lineWidth = calculateLineWidth(currentLine, font);
                    totalWidth = Math.max(totalWidth, lineWidth);
                    lineComponents.add(new ArrayList<>(currentLine));
                    totalHeight += font.field_2000; // Espacio para cada línea intermedia
                }
                
                // Preparar para la última línea
                currentLine = new ArrayList<>();
                if (parts.length > 1 && !parts[parts.length - 1].isEmpty()) {
                    currentLine.add(new TextComponent(parts[parts.length - 1], component.color));
                }
            } else {
                currentLine.add(component);
            }
        }
        
        // Agregar la última línea si tiene contenido
        if (!currentLine.isEmpty()) {
            int lineWidth = calculateLineWidth(currentLine, font);
            totalWidth = Math.max(totalWidth, lineWidth);
            lineComponents.add(currentLine);
            totalHeight += font.field_2000; // Espacio para la última línea
        }
        
        // Añadir espaciado entre líneas al calcular totalHeight
        if (lineComponents.size() > 1) {
            // Adds 20% of the font height per gap. With a font height of 9 and 3 lines, that is 27
            // + 2 * 1.8 = 30.6, truncated to 30.
            totalHeight = (int) (totalHeight + (lineComponents.size() - 1) * (font.field_2000 * 0.2)); // 20% de altura de fuente como espaciado
        }
        
        // Definir padding
        int paddingX = 5;
        int paddingY = 3;
        
        int scaledTotalWidth = (int)(totalWidth * scale);
        int scaledTotalHeight = (int)(totalHeight * scale);
        
        // Calcular posición X (siempre centrado)
        int xPos = (width - scaledTotalWidth) / 2;
        
        // Calcular posición Y según configuración y ajustes automáticos
        int yPos;
        // Unknown positions behave like "top". At the top, a regular subtitle is pushed below a
        // top evaluation notice. Example with a font height of 9 and a 2-line notice: 18 +
        // (int)1.8 + 10 = 29, so yPos becomes 54. Unlike the layout above, this split drops
        // trailing empty lines.
        switch (subtitlePosition) {
            case "top":
                // Si hay una nota de evaluación en la parte superior, colocar debajo de ella
                yPos = 25;
                
                // Ajustar si hay una nota de evaluación
                if (evaluationSubtitle != null && !subtitle.hasMetadata("isEvaluationNotice") && 
                    "top".equals(evaluationSubtitle.getMetadata("position", position))) {
                    // Estimar altura de la nota de evaluación
                    String evalText = evaluationSubtitle.getText();
                    int evalLines = evalText.split("\\n").length;
                    int evalHeight = font.field_2000 * evalLines;
                    // Añadir espaciado entre líneas al estimar la altura
                    if (evalLines > 1) {
                        evalHeight += (evalLines - 1) * (int)(font.field_2000 * 0.2);
                    }
                    evalHeight += 10; // Añadir un poco más de espacio entre elementos
                    // Mover los subtítulos más abajo para evitar superposición
                    yPos += evalHeight;
                }
                break;
                
            case "mid":
                // En el centro de la pantalla
                yPos = (height / 2) - (scaledTotalHeight / 2);
                break;
                
            case "bottom":
                // En la parte inferior
                yPos = height - 60 - scaledTotalHeight;
                break;
                
            default:
                // Por defecto: arriba
                yPos = 25;
                break;
        }
        
        // Parsear color de fondo (ARGB, alpha por defecto para fondo semitransparente)
        int r = 0;
        int g = 0;
        int b = 0;
        int a = 64;
        
        // Intentar parsear color de formato rgba si es necesario
        if (bgColor.startsWith("rgba")) {
            try {
                String[] parts = bgColor.replace("rgba(", "").replace(")", "").split(",");
                if (parts.length == 4) {
                    r = Integer.parseInt(parts[0].trim());
                    g = Integer.parseInt(parts[1].trim());
                    b = Integer.parseInt(parts[2].trim());
                    a = (int)(Float.parseFloat(parts[3].trim()) * 255);
                }
            } catch (Exception e) {
                // En caso de error, conservar los valores ya obtenidos
            }
        }
        // Packed as ARGB, so rgba(0, 0, 0, 0.5) gives a = 127 and 0x7F000000.
        int bgColorInt = (a << 24) | (r << 16) | (g << 8) | b;
        
        // Aplicar la escala a todo
        if (scale != 1.0f) {
            guiGraphics.method_51448().method_22903();
            
            float centerX = width / 2f;
            float centerY = yPos + scaledTotalHeight / 2f;
            
            // Primero mover al centro
            guiGraphics.method_51448().method_46416(centerX, centerY, 0);
            // Luego escalar
            guiGraphics.method_51448().method_22905(scale, scale, 1.0f);
            // Y volver atrás
            guiGraphics.method_51448().method_46416(-centerX / scale, -centerY / scale, 0);
            
            // Centrar con las dimensiones originales
            xPos = (int)((width / scale - totalWidth) / 2f);
            yPos = (int)(yPos / scale);
        }
        
        // Cálculo del rectángulo de fondo con padding
        int bgXStart = (scale != 1.0f) ? xPos - paddingX : (width - scaledTotalWidth) / 2 - paddingX;
        int bgYStart = (scale != 1.0f) ? yPos - paddingY : yPos - paddingY;
        int bgXEnd = (scale != 1.0f) ? xPos + totalWidth + paddingX : (width - scaledTotalWidth) / 2 + scaledTotalWidth + paddingX;
        int bgYEnd = (scale != 1.0f) ? yPos + totalHeight + paddingY : yPos + scaledTotalHeight + paddingY;
        
        // Dibujar fondo
        guiGraphics.method_25294(
            bgXStart,
            bgYStart,
            bgXEnd,
            bgYEnd,
            bgColorInt
        );
        // Renderizar cada línea con sus componentes de color
        int currentY = yPos;
        
        for (List<TextComponent> components : lineComponents) {
            int lineWidth = calculateLineWidth(components, font);
            // Centrado horizontal de cada línea
            int lineXPos = (scale != 1.0f) ? xPos + (totalWidth - lineWidth) / 2 : (width - lineWidth) / 2;
            int currentX = lineXPos;
            
            // Renderizar cada componente con su color específico
            for (TextComponent component : components) {
                guiGraphics.method_25303(
                    font, 
                    component.text, 
                    currentX, 
                    currentY, 
                    component.color
                );
                currentX += font.method_1727(component.text);
            }
            // Avanzar a la siguiente línea
            currentY += font.field_2000 * 1.2; // 20% más de espacio entre líneas
        }
        
        // Restaurar la transformación si se aplicó escala
        if (scale != 1.0f) {
            guiGraphics.method_51448().method_22909();
        }
    }
    
    /**
     * Calcula el ancho total de una línea de subtítulo con colores
     */
    private int calculateLineWidth(List<TextComponent> components, class_327 font) {
        int width = 0;
        for (TextComponent component : components) {
            width += font.method_1727(component.text);
        }
        return width;
    }
    
    /**
     * Analiza el texto y detecta formatos de color con el formato [color]texto[/]
     * También procesa los códigos de color de Minecraft (§x)
     */
    private List<TextComponent> parseTextWithColors(String text, String defaultTextColor) {
        List<TextComponent> components = new ArrayList<>();
        
        // Color predeterminado para el texto
        int baseColor = parseColorName(defaultTextColor != null ? defaultTextColor : textColor);
        int currentColor = baseColor;
        
        Matcher matcher = COLOR_PATTERN.matcher(text);
        int lastEnd = 0;
        
        while (matcher.find()) {
            // Procesar texto antes del formato de color
            if (matcher.start() > lastEnd) {
                String beforeText = text.substring(lastEnd, matcher.start());
                if (!beforeText.isEmpty()) {
                    components.add(new TextComponent(beforeText, currentColor));
                }
            }
            // Procesar códigos de color § primero
            String colorCode = matcher.group(1);
            if (colorCode != null) {
                // Es un código de color §x
                class_124 formatting = class_124.method_544(colorCode.charAt(0));
                if (formatting != null && formatting.method_543()) {
                    currentColor = formatting.method_532();
                } else if (colorCode.charAt(0) == 'r') {
                    // §r vuelve al color predeterminado
                    currentColor = baseColor;
                }
                
                // Actualizar posición sin agregar componente
                lastEnd = matcher.end();
            } else {
                // Es un formato [color]texto[/]
                String colorName = matcher.group(2);
                String coloredText = matcher.group(3);
                
                // Parsear color
                int color = parseColorName(colorName);
                
                components.add(new TextComponent(coloredText, color));
                lastEnd = matcher.end();
            }
        }
        
        // Procesar texto restante después del último formato
        if (lastEnd < text.length()) {
            String remainingText = text.substring(lastEnd);
            components.add(new TextComponent(remainingText, currentColor));
        }
        // Si no hay componentes, agregar todo el texto con el color predeterminado
        if (components.isEmpty()) {
            components.add(new TextComponent(text, currentColor));
        }
        
        return components;
    }
    
    /**
     * Convierte un nombre de color o código hexadecimal a valor ARGB
     */
    private int parseColorName(String colorName) {
        // Null, empty, unparsable hex and unknown names all give opaque white. Example: "#FF0000"
        // gives 0xFFFF0000.
        if (colorName == null || colorName.isEmpty()) {
            return 0xFFFFFFFF; // Blanco por defecto
        }
        
        // Intentar parsear como color hexadecimal
        if (colorName.startsWith("#")) {
            try {
                // Convertir #RRGGBB a 0xFFRRGGBB (alpha completo)
                String hex = colorName.substring(1);
                return 0xFF000000 | Integer.parseInt(hex, 16);
            } catch (NumberFormatException e) {
                // Si falla, usar blanco por defecto
                return 0xFFFFFFFF;
            }
        }
        
        // Colores nombrados comunes
        switch (colorName.toLowerCase()) {
            case "black": return 0xFF000000;
            case "dark_blue":
            case "darkblue": return 0xFF0000AA;
            case "dark_green":
            case "darkgreen": return 0xFF00AA00;
            case "dark_aqua":
            case "darkaqua": return 0xFF00AAAA;
            case "dark_red":
            case "darkred": return 0xFFAA0000;
            case "dark_purple":
            case "darkpurple": return 0xFFAA00AA;
            case "gold": return 0xFFFFAA00;
            case "gray": return 0xFFAAAAAA;
            case "dark_gray": 
            case "darkgray": return 0xFF555555;
            case "blue": return 0xFF5555FF;
            case "green": return 0xFF55FF55;
            case "aqua": return 0xFF55FFFF;
            case "red": return 0xFFFF5555;
            case "purple":
            case "light_purple": return 0xFFFF55FF;
            case "yellow": return 0xFFFFFF55;
            case "white":
            default: return 0xFFFFFFFF;
        }
    }
    
    /**
     * Actualiza el estado de los subtítulos
     */
    public void tick() {
        // The regular subtitle is dropped once its tick returns false. The evaluation subtitle's
        // result is ignored, so it stays until clearEvaluationSubtitle is called.
        if (currentSubtitle != null && !currentSubtitle.tick()) {
            currentSubtitle = null;
        }
        
        if (evaluationSubtitle != null) {
            evaluationSubtitle.tick();
        }
    }
    
    /**
     * Muestra un subtítulo
     */
    public void showSubtitle(Subtitle subtitle) {
        // A null argument leaves the current subtitle shown. Otherwise the subtitle is reset each
        // time it is shown.
        if (subtitle != null) {
            currentSubtitle = subtitle;
            subtitle.reset();
        }
    }
    
    /**
     * Muestra un subtítulo de evaluación
     */
    public void showEvaluationSubtitle(Subtitle subtitle) {
        if (subtitle != null) {
            evaluationSubtitle = subtitle;
            subtitle.reset();
        }
    }
    
    /**
     * Oculta el subtítulo actual
     */
    public void clearSubtitle() {
        currentSubtitle = null;
    }
    
    /**
     * Oculta el subtítulo de evaluación
     */
    public void clearEvaluationSubtitle() {
        evaluationSubtitle = null;
    }
    
    /**
     * Devuelve el subtítulo actual
     */
    public Subtitle getCurrentSubtitle() {
        return currentSubtitle;
    }
    
    /**
     * Devuelve el subtítulo de evaluación
     */
    public Subtitle getEvaluationSubtitle() {
        return evaluationSubtitle;
    }
    
    /**
     * Establece las opciones de renderizado
     */
    public void setRenderOptions(String backgroundColor, String textColor, float textScale) {
        // A null or empty color, or a scale that is zero, negative or NaN, leaves the previous
        // value unchanged.
        if (backgroundColor != null && !backgroundColor.isEmpty()) {
            this.backgroundColor = backgroundColor;
        }
        
        if (textColor != null && !textColor.isEmpty()) {
            this.textColor = textColor;
        }
        
        if (textScale > 0) {
            this.textScale = textScale;
        }
    }
    
    /**
     * Establece la posición predeterminada de los subtítulos
     */
    public void setPosition(String position) {
        // The comparison is case-sensitive, and any other value is ignored.
        if ("top".equals(position) || "mid".equals(position) || "bottom".equals(position)) {
            this.position = position;
        }
    }
    
    /**
     * Devuelve la posición predeterminada
     */
    public String getPosition() {
        return position;
    }
}
