package com._1c.g5.v8.dt.core.operations;

/**
 * Stand-in for the host IDE: the stages of a project's build pipeline.
 */
public enum ProjectPipelineJob
{
    BUILD
}
