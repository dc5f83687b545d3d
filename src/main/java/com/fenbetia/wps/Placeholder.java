/*
 * An empty class whose instance serves as an argument to the package-visible constructor of
 * ServerStatusTask.
 */
package com.fenbetia.wps;

class Placeholder
{
}
