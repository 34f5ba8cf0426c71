// Stand-in for cwac AndDown (com.commonsware.cwac.anddown), which no registry serves here:
// converts Markdown to HTML by handing on to org.commonmark (Parser + HtmlRenderer) instead of
// the native renderer.
package com.commonsware.cwac.anddown;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class AndDown {
    private static final Parser PARSER = Parser.builder().build();
    private static final HtmlRenderer RENDERER = HtmlRenderer.builder().build();

    public AndDown() {
    }

    public String markdownToHtml(String raw) {
        return RENDERER.render(PARSER.parse(raw));
    }
}
