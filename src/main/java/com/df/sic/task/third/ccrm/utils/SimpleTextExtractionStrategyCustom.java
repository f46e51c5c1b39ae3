/*
 * Takes text chunks from iText's PDF parser in drawing order and appends them to one buffer. Each
 * chunk's baseline is compared with the previous one to choose between a newline, a cell separator
 * and nothing. getResultantText returns everything appended so far.
 */
package com.df.sic.task.third.ccrm.utils;

import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.LineSegment;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;

/**
 * PDF 文本提取策略: 按绘制顺序输出文本, 换行处输出 "\n", 同一行内相隔的文本块 (表格的单元格) 之间输出 "||"
 */
public class SimpleTextExtractionStrategyCustom implements TextExtractionStrategy {

    /** 单元格分隔符 */
    public static final String CELL_SEPARATOR = "||";

    private final StringBuilder result = new StringBuilder();

    /**
     * Start and end of the previous chunk's baseline. They stay null until the first chunk, so
     * nothing is written before it.
     */
    private Vector lastStart;

    private Vector lastEnd;

    @Override
    public void beginTextBlock() {
    }

    @Override
    public void endTextBlock() {
    }

    @Override
    public void renderText(TextRenderInfo renderInfo) {
        LineSegment segment = renderInfo.getBaseline();
        Vector start = segment.getStartPoint();
        Vector end = segment.getEndPoint();
        if (lastStart != null) {
            // 与上一文本块基线的距离超过 1 时为新的一行
            Vector lastLine = lastEnd.subtract(lastStart);
            // Squared perpendicular distance of the new start from the line through the previous
            // baseline, computed as |d × (lastStart − start)|² / |d|², where d is the previous
            // baseline's direction.
            float distance = lastLine.cross(lastStart.subtract(start)).lengthSquared() / lastLine.lengthSquared();
            if (distance > 1f) {
                result.append('\n');
            } else if (lastEnd.subtract(start).length() > renderInfo.getSingleSpaceWidth() / 2f) {
                // On the same line, a gap of more than half a space width between the previous end
                // and the new start is treated as a cell boundary.
                result.append(CELL_SEPARATOR);
            }
        }
        result.append(renderInfo.getText());
        lastStart = start;
        lastEnd = end;
    }

    @Override
    public void renderImage(ImageRenderInfo renderInfo) {
    }

    @Override
    public String getResultantText() {
        return result.toString();
    }
}
