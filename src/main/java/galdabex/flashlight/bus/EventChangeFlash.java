/*
 * Event carrying a Boolean flash state, set once through the constructor.
 */
package galdabex.flashlight.bus;

public class EventChangeFlash {

    public Boolean flash;

    public EventChangeFlash(Boolean isOn){
        this.flash = isOn;
    }
}
