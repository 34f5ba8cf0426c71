/*
 * Base for decorators that feed data into a slideshow, which they reach through ss().
 */
package com.obvitro.ui.decorator;

public abstract class SlideShowContentDecorator extends Deco {

    public abstract void updateData();

    SlideShowDecorator ss() {
        return (SlideShowDecorator) getDecorators().getFirstDecoratorOfType(SlideShowDecorator.class);
    }
}
