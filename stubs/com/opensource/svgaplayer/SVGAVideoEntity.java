// Stand-in for SVGAPlayer: a parsed SVGA movie (its frames are not decoded here).
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    SVGAVideoEntity() {
    }
}
