package com.garrimex.meitian.net.request;

/**
 * Asks for the points and daily tasks.
 */
public class TaskInfoMTRequest extends EquipmentMTRequest {
}
