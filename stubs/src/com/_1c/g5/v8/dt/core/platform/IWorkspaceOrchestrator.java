package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.dt.core.operations.ProjectPipelineJob;

import java.util.List;

/**
 * Stand-in for the host IDE: runs operations on projects once their pipeline has reached a stage.
 */
public interface IWorkspaceOrchestrator
{
    /** @return the handle of the operation, begun when the projects' pipeline reached the stage */
    Object beginBackgroundOperation(String name, List<Object> projects, ProjectPipelineJob stage);

    void endOperation(Object handle);
}
