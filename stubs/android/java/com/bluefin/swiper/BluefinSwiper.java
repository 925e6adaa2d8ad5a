// Stand-in for the Bluefin SDK's BluefinSwiper: the kinds of swiper.
package com.bluefin.swiper;

public interface BluefinSwiper {
    enum Type {UNI_MAG}
}
