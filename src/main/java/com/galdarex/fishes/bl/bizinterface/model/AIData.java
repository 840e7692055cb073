package com.galdarex.fishes.bl.bizinterface.model;

/**
 * The "ai" object of a reply parsed into Data (Data.ai). No code reads any of its fields, so it
 * declares none; Gson fills an instance when the reply carries the object and leaves it null
 * otherwise.
 */
public class AIData {
}
