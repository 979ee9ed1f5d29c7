<?xml version="1.0" encoding="UTF-8"?>
<!-- LOCresult.xml (XMLLOCReport) as HTML: the line counts of the last revision and the chart of all revisions. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/LOC_report">
		<html>
			<head><title>LOC - <xsl:value-of select="Project_data/Project_Name"/></title></head>
			<body>
				<h1><xsl:value-of select="Project_data/Project_Name"/> - <xsl:value-of select="Project_data/Builder_Environment"/></h1>
				<xsl:apply-templates select="Builder_data"/>
				<xsl:apply-templates select="Project_data"/>
				<p><img src="{Builder_data/ChartPath}" alt="LOC chart"/></p>
			</body>
		</html>
	</xsl:template>
	<xsl:template match="Builder_data">
		<p>Start: <xsl:value-of select="Start_Time"/>, end: <xsl:value-of select="End_Time"/>, time: <xsl:value-of select="Diff_Time"/>, code style: <xsl:value-of select="Code_Format_Style"/></p>
	</xsl:template>
	<xsl:template match="Project_data">
		<table border="1">
			<tr><th></th><th>Total lines</th><th>NCLOC</th><th>Comment lines</th><th>Blank lines</th></tr>
			<tr><th>Not formatted</th><td><xsl:value-of select="Non_Formatted_Total_Lines"/></td><td><xsl:value-of select="Non_Formatted_Total_NCLOC"/></td>
				<td><xsl:value-of select="Non_Formatted_Total_Comment_Lines"/></td><td><xsl:value-of select="Non_Formatted_Total_Blank_Lines"/></td></tr>
			<tr><th>Formatted</th><td><xsl:value-of select="Formatted_Total_Lines"/></td><td><xsl:value-of select="Formatted_Total_NCLOC"/></td>
				<td><xsl:value-of select="Formatted_Total_Comment_Lines"/></td><td><xsl:value-of select="Formatted_Total_Blank_Lines"/></td></tr>
			<tr><th>Formatted / not formatted</th><td><xsl:value-of select="tLine_percentage"/></td><td><xsl:value-of select="NCLOC_percentage"/></td>
				<td><xsl:value-of select="tLOComm_percentage"/></td><td><xsl:value-of select="tLOB_percentage"/></td></tr>
		</table>
	</xsl:template>
</xsl:stylesheet>
