package com.solvavo.middleware.devicedb;

import java.util.HashMap;

/**
 * Typedef for the profile information of the device. 
 *
 */
public class DeviceProfile extends HashMap 
{

}
