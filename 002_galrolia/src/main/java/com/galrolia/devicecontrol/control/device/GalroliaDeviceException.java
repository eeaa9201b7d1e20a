package com.galrolia.devicecontrol.control.device;

public class GalroliaDeviceException extends Exception {
    private static final long serialVersionUID = 1L;
  /**
   * Instantiate a device exception with no message nor base exception.
   */
    public GalroliaDeviceException() {
      super();
    }
  
  /**
   * Instantiate a device exception with a message. 
   * @param message - The reason for the exception.
   */
    
  public GalroliaDeviceException(String message) {
     super(message);
  }
  
  /**
   * Instantiate a device exception with a base exception.
   * @param e - The exception that triggered this exception.
   */
  public GalroliaDeviceException(Throwable e) {
     // Copies the cause's message so getMessage still reports it; a null cause gives a null
     // message and no cause.
     super(e == null ? null : e.getMessage(), e);
  }
  
   /**
   * Instantiate a device exception with a message and base exception.
   * @param message - The reason for the exception.
   * @param e - The exception that triggered this exception.
   */
  public GalroliaDeviceException(String message, Throwable e) {
     super(message, e);
  }
}
